/*
 * Post-processes a typed upstream processor: upstream turns T into R, and transform maps the
 * resulting Either<Throwable, R> into Either<Throwable, A>. Failures from upstream, a Left
 * returned by transform, and anything transform throws all arrive at the callback as a Left. The
 * returned CompositeDisposable carries upstream's handle. Once it is disposed, the callback is no
 * longer invoked.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class MappedDisposableOperator<T, R, A>(
    private val upstream: Processor<T, R>,
    private val transform: (Authenticator, Either<Throwable, R>) -> Either<Throwable, A>
) : Processor<T, A>() {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(success: ProcessorSuccess<T>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<A>>) -> Unit): () -> Unit {
    val disposable = CompositeDisposable()
    disposable.addOrRun(
        upstream(success, authenticator, context, { inner ->
          if (!disposable.isDisposed) {
            // Run the transform on the upstream result, capturing anything it throws
            val attempted: Either<Throwable, Either<Throwable, A>> = try {
              Right(transform(authenticator, when (inner) {
                is Right -> Right(inner.value.result)
                is Left -> inner
              }))
            } catch (e: Throwable) {
              Left(e)
            }
            val flattened: Either<Throwable, A> = when (attempted) {
              is Left -> attempted
              is Right -> attempted.value
            }
            callback(when (flattened) {
              is Left -> flattened
              is Right -> inner.wrapValue(flattened.value)
            })
          }
        })
    )

    return disposable
  }
}
