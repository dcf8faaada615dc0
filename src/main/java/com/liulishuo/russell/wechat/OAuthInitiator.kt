/*
 * Expects the incoming result to be an InitiateOAuthCodeWithoutProvider, fills in "WECHAT" as the
 * provider through initiateOAuthCode, and forwards the outcome to next; any failure is reported
 * once through onOutput instead.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthCodeWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.initiateOAuthCode
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

/**
 * Turns the [InitiateOAuthCodeWithoutProvider] result into an OAuth code request for WeChat and passes it to [next].
 */
class OAuthInitiator(private val next: Processor<Any?, Any?>): Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        onOutput: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        // Both a failed cast and an exception thrown inside initiateOAuthCode land in the catch
        // below.
        val attempt: Either<Throwable, Any> = try {
            Right((input.result as InitiateOAuthCodeWithoutProvider).initiateOAuthCode("WECHAT"))
        } catch (e: Throwable) {
            Left(e)
        }
        // Errors are wrapped with the input's descriptors so the failure carries them.
        val h: Either<Throwable, Any> = when (attempt) {
            is Right -> attempt
            is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, input.descriptors))
        }

        // A failure returns noOp because nothing was started to cancel; success returns whatever
        // cancel function next gives.
        return when (h) {
            is Left -> {
                onOutput(Left(h.value))
                noOp
            }
            is Right -> next.invoke(input.withResult(h.value), authenticator, context, onOutput)
        }
    }
}
