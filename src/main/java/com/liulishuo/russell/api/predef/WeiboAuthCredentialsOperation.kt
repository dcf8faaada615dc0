/*
 * Turns a Boolean auto-fill flag into a WeiboNetworkInput carrying a Weibo app id, then hands it
 * to the wrapped processor. The app id comes from the SDK's auth info when it is available, and
 * otherwise from the predefined config. Any failure along the way is wrapped with the incoming
 * descriptors and reported to the callback, and the downstream processor is not run.
 */
package com.liulishuo.russell.api.predef

import android.content.Context

import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.Processor
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.weibo.WeiboNetworkInput
import com.liulishuo.russell.wrapWithDescriptors
import com.sina.weibo.sdk.WbSdk

internal class WeiboAuthCredentialsOperation(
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
            // A non-Boolean result throws ClassCastException here, which the outer catch turns
            // into a Left.
            val autoFill = success.result as Boolean
            val sdkAppKey: Either<Throwable, String?> = try {
                // Whether this call throws or returns null auth info, no SDK key is found, so the
                // lookup falls through to the config.
                Right(WbSdk.getAuthInfo()?.appKey)
            } catch (e: Throwable) {
                Left(e)
            }
            // Prefer the app key of the installed SDK, fall back to the predefined config
            val appId = ((sdkAppKey as? Right<*>)?.value as String?)
                ?: predefAuthenticator.load().weibo.appId?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("Unable to load weibo appId")
            Right(WeiboNetworkInput(appId, autoFill))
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
                // The callback has already fired synchronously, so there is nothing to cancel.
                noOp
            }
            is Right -> processor(success.withResult(wrapped.value), authenticator, android, callback)
        }
    }
}
