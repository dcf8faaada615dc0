/*
 * Makes sure the Weibo SDK is installed, then passes the incoming Activity on to the wrapped
 * processor unchanged. If the SDK check throws, the SDK is installed with the app id, scope and
 * redirect URL from the predefined config. Any failure, such as a missing config value or a
 * non-Activity result, is wrapped with the incoming descriptors and sent to the callback, and the
 * downstream processor is not run.
 */
package com.liulishuo.russell.api.predef

import android.app.Activity
import android.content.Context

import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.Processor
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo

internal class WeiboSdkInitializer(
    private val processor: Processor<Any?, Any?>,
    private val predefAuthenticator: PredefAuthenticator
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        android: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val result: Either<Throwable, Any?> = try {
            val activity = success.result as Activity
            try {
                // Only an Exception from this check triggers installation; other throwables go
                // straight to the outer catch.
                WbSdk.checkInit()
            } catch (c: Exception) {
                // The SDK is not installed yet: install it from the predefined weibo config
                val weibo = predefAuthenticator
                    .load().weibo
                // The app id must not be blank, but scope and redirect URL below only reject empty
                // strings, so a value of " " passes for them but fails here.
                val appId = weibo.appId?.takeIf { it.isNotBlank() }
                    ?: throw IllegalArgumentException("Unable to load weibo appId")
                val scope = weibo.scope?.takeIf { it.isNotEmpty() }
                    ?: throw IllegalArgumentException("Unable to load weibo scope")
                val redirectUrl = weibo.redirectUrl?.takeIf { it.isNotEmpty() }
                    ?: throw IllegalArgumentException("Unable to load weibo redirectUrl")
                // The activity serves as both the install context and the AuthInfo context.
                WbSdk.install(
                    activity,
                    AuthInfo(
                        activity,
                        appId,
                        redirectUrl,
                        scope
                    )
                )
            }
            Right(activity)
        } catch (e: Throwable) {
            Left(e)
        }
        val wrapped: Either<Throwable, Any?> = when (result) {
            is Right -> result
            is Left -> Left(ProcessorException.wrapWithDescriptors(result.value, success.descriptors))
        }
        return when (wrapped) {
            is Left -> {
                callback(Left(wrapped.value))
                // The callback already ran with the error, so a no-op canceler is returned.
                noOp
            }
            is Right -> processor(success.withResult(wrapped.value), authenticator, android, callback)
        }
    }
}
