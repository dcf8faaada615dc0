/*
 * Checks that the incoming result is a Boolean, reads the WeChat scope and state from the
 * PredefAuthenticator held in a field, and runs the next processor with a WechatAuthorize built
 * from them. Any failure is wrapped with the input's descriptors and reported at once, with noOp
 * returned.
 */
package com.liulishuo.russell.api.predef

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wechat.WechatAuthorize
import com.liulishuo.russell.wrapWithDescriptors

/**
 * Builds the WeChat authorize request from the configured scope and state, then hands it on
 * to [processor].
 */
class WechatAuthorizer(
    private val processor: Processor<Any?, Any?>,
    private val authenticator: PredefAuthenticator
) : Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        activity: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val loaded = try {
            // The cast only checks the type and its value is discarded. True and false lead to the
            // same request, while null or a non-Boolean fails the step.
            input.result as Boolean
            // this. selects the PredefAuthenticator field, while the invoke parameter of the same
            // name is what gets forwarded to processor.
            val wechat = this.authenticator.load().wechat
            // A null or empty value fails. Unlike QqAuthorizer's blank check, a whitespace-only
            // value passes.
            val scope = wechat.scope?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("Unable to load wechat scope")
            val state = wechat.state?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("Unable to load wechat state")
            Right(WechatAuthorize(scope, state))
        } catch (e: Throwable) {
            Left(e)
        }
        val params = when (loaded) {
            is Right -> loaded
            is Left -> Left(ProcessorException.wrapWithDescriptors(loaded.value, input.descriptors))
        }
        return when (params) {
            is Left -> {
                callback(Left(params.value))
                noOp
            }
            is Right -> processor(input.withResult(params.value), authenticator, activity, callback)
        }
    }
}
