/*
 * Runs upstream and hands transformer the authenticator plus either the unwrapped success result
 * or the upstream Left. transformer's Right is packed again with upstreamResult.wrapValue for
 * handler. Its Left, or any exception from it or from the cast, becomes Left for handler. The
 * callback does nothing once the returned disposable is disposed.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

class ValueTransformStep(
  private val upstream: Processor<Any?, Any?>,
  private val transformer: (Authenticator, Either<*, *>) -> Either<*, *>
) : Processor<Any?, Any?>() {

  override fun invoke(
    param: ProcessorSuccess<Any?>,
    authenticator: Authenticator,
    context: Context,
    handler: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
  ): () -> Unit {
    val disposable = CompositeDisposable()

    disposable.addOrRun(
      upstream(param, authenticator, context) { upstreamResult: Either<Throwable, ProcessorSuccess<Any?>> ->
        if (!disposable.isDisposed) {
          val value: Either<*, *> = kotlin.runCatching {
            val mapped: Either<*, *> =
              when (upstreamResult) {
                is Right<*> -> {
                  Right((upstreamResult.value as ProcessorSuccess<Any?>).result)
                }
                is Left<*> -> upstreamResult
              }
            // Failures reach transformer too, so it may recover a Left into a Right or swap the
            // error.
            transformer(authenticator, mapped)
          }.fold(
            onSuccess = { successValue ->
              successValue
            }, onFailure = {
              Left(it)
            })

          // Only a Right is re-wrapped with upstreamResult.wrapValue; any Left goes straight to
          // handler.
          val finalValue = when (value) {
            is Left<*> -> value
            is Right<*> -> upstreamResult.wrapValue(value.value)
          }

          handler(finalValue as Either<Throwable, ProcessorSuccess<Any?>>)
        }
      }
    )

    return disposable
  }
}
