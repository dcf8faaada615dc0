/*
 * Converts the previous result, which must be an InitiateOAuthImplicitWithoutProvider, into an
 * implicit OAuth request for the WEIBO provider and hands it to next. A failing cast or conversion
 * is wrapped with the previous descriptors and reported at once. On success, next receives the
 * caller's callback and its cancel handle is returned.
 */
package com.liulishuo.russell.weibo

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.initiateOAuthImplicit
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

/**
 * An operator that turns [InitiateOAuthImplicitWithoutProvider] into a Weibo implicit OAuth request.
 */
internal class WeiboImplicitOperator(private val next:Processor<Any?, Any?>):Processor<Any?, Any?>() {
    override operator fun invoke(prev:ProcessorSuccess<Any?>,
                                 processor:Authenticator, ctx:Context,
                                 callback:(Either<Throwable, ProcessorSuccess<Any?>>) -> Unit):() -> Unit {
        // Reports synchronously and returns noOp, as there is nothing to cancel on this path.
        val complete = { o:Either<Throwable, ProcessorSuccess<Any?>> ->
            callback(o)
            noOp
        }
        val attempt = try {
            Right((prev.result as InitiateOAuthImplicitWithoutProvider).initiateOAuthImplicit("WEIBO"))
        } catch (e: Throwable) {
            Left(e)
        }
        val wrapped = when (attempt) {
            is Right -> attempt
            is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, prev.descriptors))
        }
        // On success the result of prev is replaced and next reports directly to callback.
        return when (wrapped) {
            is Left -> complete(Left(wrapped.value))
            is Right -> next(prev.withResult(wrapped.value),
                    processor, ctx, callback)
        }
    }
}
