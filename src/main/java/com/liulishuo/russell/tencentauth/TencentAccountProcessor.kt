/*
 * Turns the pipeline's QqLoginParams into an InitiateOAuthImplicitWithoutProvider operation and
 * passes that operation to source as the new result. The app id and sign-up flag come from the
 * incoming result, while the access token and open id come from the QQ session fixed at
 * construction.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

class TencentAccountProcessor(private val source: Processor<Any?, Any?>,
                              private val session: QQAuthResp) : Processor<Any?, Any?>() {

  override fun invoke(success: ProcessorSuccess<Any?>,
                      authenticator: Authenticator,
                      context: Context,
                      callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit =
      try {
        // A result of any other type throws ClassCastException, which the catch below turns into a
        // Left.
        val param = success.result as QqLoginParams
        val operation = InitiateOAuthImplicitWithoutProvider(param.appId,
            session.accessToken,
            session.openId,
            param.isSignUp)
        Right(operation)
      } catch (err: Throwable) {
        // The error is wrapped with the incoming descriptors before it reaches the callback.
        Left(ProcessorException.wrapWithDescriptors(err, success.descriptors))
      }.let {
        when (it) {
          is Left -> {
            callback(Left(it.value))
            // Nothing was started, so noOp serves as the cancel handle.
            noOp
          }
          is Right -> source(success.withResult(it.value), authenticator, context, callback)
        }
      }
}
