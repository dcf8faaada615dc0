/*
 * Joins the state and debug flag from WechatNetworkInput with the code in the stored SendAuthResp
 * to build an InitiateOAuthCodeWithoutProvider, then hands that request to the wrapped processor.
 * If destructuring or construction throws, the error is wrapped with the input's descriptors and
 * passed to the callback synchronously, and a no-op cancel handle is returned. Otherwise the
 * wrapped processor's cancel handle is returned.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthCodeWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

class AuthResultBuilder(
  private val processor: Processor<InitiateOAuthCodeWithoutProvider, AuthenticationResult>,
  private val resp: SendAuthResp): Processor<WechatNetworkInput, AuthenticationResult>() {
  override fun invoke(
      success: ProcessorSuccess<WechatNetworkInput>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<AuthenticationResult>>) -> Unit): () -> Unit {
    val built: Either<Throwable, InitiateOAuthCodeWithoutProvider> = try {
      // Destructures the first two components of the input, state first and then isDebug.
      val (state, isDebug) = success.result
      Right(InitiateOAuthCodeWithoutProvider(state, resp.code, isDebug))
    } catch (e: Throwable) {
      Left(e)
    }

    return when (built) {
      is Left -> {
        callback(Left(ProcessorException.wrapWithDescriptors(built.value, success.descriptors)))
        noOp
      }
      is Right -> processor(success.withResult(built.value), authenticator, context, callback)
    }
  }
}
