/*
 * Runs the upstream processor, then passes its outcome, success or failure, through transform
 * before reporting to the caller. Transform can fail a success or recover a failure, and whatever
 * it throws reaches the callback as a Left. The returned CompositeDisposable holds upstream's
 * handle, and once it is disposed, upstream results that arrive later are dropped.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class ChainedMapOperator(
    private val upstream: Processor<Any?, Any?>,
    private val transform: (Authenticator, Either<Throwable, Any?>) -> Either<Throwable, Any?>
) : Processor<Any?, Any?>() {

  @Suppress("UNCHECKED_CAST")
  override fun invoke(success: ProcessorSuccess<Any?>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit {
    val disposable = CompositeDisposable()
    disposable.addOrRun(
        upstream(success, authenticator, context, { inner ->
          if (!disposable.isDisposed) {
            // Run the transform on the upstream result, capturing anything it throws
            val attempted: Either<Throwable, Any?> = try {
              Right(transform(authenticator, when (inner) {
                is Right -> Right(inner.value.result)
                is Left -> inner
              }))
            } catch (e: Throwable) {
              Left(e)
            }
            // Unwrapping the nested Either makes a thrown exception and a returned Left reach the
            // callback in the same form. For example, transform returning Right(5) gives
            // inner.wrapValue(5).
            val flattened: Either<Throwable, Any?> = when (attempted) {
              is Left -> attempted
              is Right -> attempted.value as Either<Throwable, Any?>
            }
            callback(when (flattened) {
              is Left -> flattened
              is Right -> inner.wrapValue(flattened.value)
            })
          }
        }))

    return disposable
  }
}
