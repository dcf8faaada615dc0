/*
 * Expects upstream to succeed with a Pair of app id and Tencent instance. That result is replaced
 * with an AppIdAuthStep, which wraps the Processor returned by tencent.buildAuthorize() and is
 * bound to that app id. A later AppIdAuthStep run then yields a QqBooleanResultHandler. Upstream
 * failures and thrown exceptions reach handler as Left, and nothing is delivered after disposal.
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
import com.tencent.tauth.Tencent

class TencentAuthStep(private val upstream: Processor<Any?, Any?>) : Processor<Any?, Any?>() {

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

            val transformed = kotlin.runCatching {
              when (mapped) {
                is Right<*> -> {
                  // A success value that is not a Pair, or that holds the wrong types, throws a
                  // ClassCastException. It is caught by the surrounding runCatching and delivered
                  // as Left.
                  val (appId, tencent) = mapped.value as Pair<String, Tencent>
                  // The cast of buildAuthorize() to Processor can also throw, with the same Left
                  // outcome.
                  Right(AppIdAuthStep(tencent.buildAuthorize() as Processor<Any?, Any?>, appId))
                }
                is Left<*> -> mapped
              }
            }

            transformed.getOrThrow()
          }.fold(onSuccess = { successValue ->
            successValue
          }, onFailure = {
            Left(it)
          })

          // The new AppIdAuthStep reaches handler only through upstreamResult.wrapValue; a Left
          // skips it.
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
