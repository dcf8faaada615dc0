/*
 * Converts a BindWechatCode result into a BindOAuthCode for provider "WECHAT", taking the
 * authorization code from bindRequest, and passes it to next through input.withResult.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.BindOAuthCode
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

class BindOAuthProcessor(
    private val next: Processor<Any?, Any?>,
    private val bindRequest: SendAuthResp,
) : Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        onOutput: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val attempt: Either<Throwable, Any> = try {
            // Destructuring is positional, so the first three components of BindWechatCode must
            // stay in this order; a null or other type throws and is turned into a Left carrying
            // the input's descriptors.
            val (openId, state, isBinding) = input.result as BindWechatCode
            Right(BindOAuthCode("WECHAT", openId, bindRequest.code, state, isBinding))
        } catch (e: Throwable) {
            Left(e)
        }
        val h: Either<Throwable, Any> = when (attempt) {
            is Right -> attempt
            is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, input.descriptors))
        }

        // Errors are reported at once through onOutput with a no-op cancel; next runs only on
        // success.
        return when (h) {
            is Left -> {
                onOutput(Left(h.value))
                noOp
            }
            is Right -> next.invoke(input.withResult(h.value), authenticator, context, onOutput)
        }
    }
}
