/*
 * Runs a wrapped processor that yields a SendAuthResp and, on success, hands the caller a new
 * AuthResultBuilder built from that response and the shared auth result handler. The inner
 * processor is started inside a CompositeDisposable, and the callback checks that disposable
 * before acting. A Left from the inner step, or an exception thrown while building the next
 * processor, reaches the callback as a Left.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

/**
 * Turns a SendAuthResp into a processor that still needs WechatNetworkInput. The request
 * built from the code only runs when that returned processor is invoked.
 */
class AuthResponseFlow<T>(private val processor: Processor<T, SendAuthResp>)
    : Processor<T, Processor<WechatNetworkInput, AuthenticationResult>>() {
  override fun invoke(
      success: ProcessorSuccess<T>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<Processor<WechatNetworkInput, AuthenticationResult>>>) -> Unit
  ): () -> Unit {

    // Returned as the cancel handle, so a result that arrives after cancellation is dropped.
    val disposable = CompositeDisposable()
    disposable.addOrRun(
        processor(
            success,
            authenticator,
            context
        ) { result ->
          if (!disposable.isDisposed) {
            val mapped: Either<Throwable, Processor<WechatNetworkInput, AuthenticationResult>> = try {
              when (result) {
                is Right -> Right(
                    AuthResultBuilder(
                        processor = getAuthResultHandler(),
                        resp = result.value.result
                    )
                )
                is Left -> Left(result.value)
              }
            } catch (e: Throwable) {
              Left(e)
            }

            callback(
                when (mapped) {
                  is Left -> Left(mapped.value)
                  is Right -> result.wrapValue(mapped.value)
                }
            )
          }
        }
    )

    return disposable
  }
}
