/*
 * Turns a Boolean result into QQ login parameters and runs the next processor with them, or
 * reports a failure without running it. Every failure is first gathered into one Either and
 * wrapped with the input's descriptors, and only then is the branch chosen.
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
import com.liulishuo.russell.tencentauth.QqLoginParams
import com.liulishuo.russell.wrapWithDescriptors

/**
 * Builds the QQ login parameters from the configured app id and the boolean result of the
 * previous step, then hands them on to [processor].
 */
class QqAuthorizer(private val processor: Processor<Any?, Any?>, private val chain: DisposableChain) : Processor<Any?, Any?>() {
    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        activity: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        // The catch also covers load(), so a missing or unreadable configuration reaches the
        // callback instead of throwing to the caller.
        val loaded = try {
            val flag = input.result as Boolean
            val appId = chain.authenticator.load().qq.appId
            if (appId.isNullOrBlank()) throw IllegalArgumentException("Unable to load qq appId")
            Right(QqLoginParams(appId, flag))
        } catch (e: Throwable) {
            Left(e)
        }
        val params = when (loaded) {
            is Right -> loaded
            is Left -> Left(ProcessorException.wrapWithDescriptors(loaded.value, input.descriptors))
        }
        return when (params) {
            is Left -> {
                // The callback fires before invoke returns, and noOp is returned because no work
                // was started that could be disposed.
                callback(Left(params.value))
                noOp
            }
            is Right -> processor(input.withResult(params.value), authenticator, activity, callback)
        }
    }
}
