/*
 * Checks that the incoming result is a Boolean binding flag and replaces it with a
 * WechatNetworkInput carrying the owning AuthFlowWrapper's app id before delegating to next.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

class AuthStateChecker(
    private val next: Processor<Any?, Any?>,
    private val flow: AuthFlowWrapper
) : Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        onOutput: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {

        // A null or non-Boolean result makes the cast throw, and that error is wrapped with the
        // input's descriptors.
        val attempt: Either<Throwable, Any> = try {
            val isBinding = input.result as Boolean
            Right(WechatNetworkInput(flow.appCredentials.appId, isBinding))
        } catch (e: Throwable) {
            Left(e)
        }
        val h: Either<Throwable, Any> = when (attempt) {
            is Right -> attempt
            is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, input.descriptors))
        }

        // On failure onOutput is called synchronously and noOp is returned, so next never runs; on
        // success next's own cancel function is returned.
        return when (h) {
            is Left -> {
                onOutput(Left(h.value))
                noOp
            }
            is Right -> next.invoke(input.withResult(h.value), authenticator, context, onOutput)
        }
    }
}
