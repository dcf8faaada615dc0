/*
 * Runs upstream and, when it reports back, turns a successful result into a QqBooleanResultHandler
 * bound to this step; that result must itself be a Processor. The handler is then re-wrapped with
 * upstreamResult.wrapValue and given to handler. Failures, and any exception thrown while mapping,
 * reach handler as Left. The returned CompositeDisposable receives upstream's cancel function, and
 * the callback skips handler once it is disposed.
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

/**
 * Replaces the Processor that upstream yields on success with a QqBooleanResultHandler bound to appId;
 * upstream failures pass through unchanged.
 */
class AppIdAuthStep(private val upstream: Processor<Any?, Any?>, internal val appId: String) :
    Processor<Any?, Any?>() {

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
          // Any exception here, such as a failed cast of the success value, is caught and becomes
          // Left(it) in the fold below, so handler still gets a result.
          val value: Either<*, *> = kotlin.runCatching {
            val mapped: Either<*, *> =
              when (upstreamResult) {
                is Right<*> -> Right((upstreamResult.value as ProcessorSuccess<Any?>).result)
                is Left<*> -> upstreamResult
              }

            // The processor produced upstream is bound to the app id.
            val transformed = kotlin.runCatching {
              // The inner failure is rethrown by getOrThrow below, so it also ends as Left in the
              // outer fold.
              when (mapped) {
                is Right<*> -> Right(QqBooleanResultHandler(mapped.value as Processor<Any?, Any?>, this@AppIdAuthStep))
                is Left<*> -> mapped
              }
            }
            transformed.getOrThrow()
          }.fold(onSuccess = { successValue ->
            successValue
          }, onFailure = {
            Left(it)
          })

          // Only a Right passes through upstreamResult.wrapValue; a Left from upstream or from a
          // thrown exception goes to handler as is.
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
