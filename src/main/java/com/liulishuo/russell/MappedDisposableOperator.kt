package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Applies transform to every upstream result, success or error. Results that arrive after disposal
 * are dropped.
 */
internal class MappedDisposableOperator(
    private val upstream: Processor,
    private val transform: (Authenticator, Either<Any?, Any?>) -> Either<Any?, Any?>
) : Processor() {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(success: ProcessorSuccess,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Any?, Any?>) -> Unit): Disposable {
    // Created before upstream runs, so a callback that fires during that call can already test
    // isDisposed.
    val disposable = CompositeDisposable()
    disposable.addOrRun(
        upstream(success, authenticator, context, { inner ->
          if (!disposable.isDisposed) {
            // Run the transform on the upstream result, capturing anything it throws
            val attempted: Either<Any?, Any?> = try {
              Right(transform(authenticator, when (inner) {
                is Right -> Right((inner.value as ProcessorSuccess).result)
                is Left -> inner
              }))
            } catch (e: Throwable) {
              Left(e)
            }
            // Thrown errors and Left results from the transform reach the callback as they are.
            val flattened: Either<Any?, Any?> = when (attempted) {
              is Left -> attempted
              is Right -> attempted.value as Either<Any?, Any?>
            }
            callback(when (flattened) {
              is Left -> flattened
              is Right -> wrapValue(inner, flattened.value)
            })
          }
        })
    )

    return disposable
  }
}
