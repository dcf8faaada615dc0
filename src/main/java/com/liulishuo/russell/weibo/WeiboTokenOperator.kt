/*
 * Builds an InitiateOAuthImplicitWithoutProvider from the previous result, which must be a
 * WeiboNetworkInput, and the stored Weibo token, then passes it to next. A failed cast is wrapped
 * with the previous descriptors and sent straight to callback. Success returns whatever cancel
 * handle next gives.
 */
package com.liulishuo.russell.weibo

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

/**
 * An operator that combines the previous result with the Weibo token.
 */
class WeiboTokenOperator(private val next:Processor<Any?, Any?>, private val token:WeiboOAuthToken):Processor<Any?, Any?>() {

    override operator fun invoke(prev:ProcessorSuccess<Any?>, processor:Authenticator, ctx:Context, callback:(Either<Throwable, ProcessorSuccess<Any?>>) -> Unit):() -> Unit {
        val complete = { o:Either<Throwable, ProcessorSuccess<Any?>> ->
            callback(o)
            noOp
        }
        val attempt = try {
            // Throws for null or any other result type; the catch below takes it.
            val result = prev.result as WeiboNetworkInput
            // appId and isSignUp come from the input, while the access token and uid come from the
            // token.
            Right(InitiateOAuthImplicitWithoutProvider(result.appId,
                    token.accessToken,
                    token.uid,
                    result.isSignUp))
        } catch (e: Throwable) {
            Left(e)
        }
        val wrapped = when (attempt) {
            is Right -> attempt
            is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, prev.descriptors))
        }
        // Errors end here with a noOp handle, and next is not called for them.
        return when (wrapped) {
            is Left -> complete(Left(wrapped.value))
            is Right -> next(prev.withResult(wrapped.value),
                    processor, ctx, callback)
        }
    }
}
