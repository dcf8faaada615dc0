/*
 * Sends a WeChat authorization request and waits for its response on the shared handler property,
 * giving one result to the callback. The subscription is set up before the request goes out. After
 * the first non-null value it disposes itself, so later responses do not reach this callback. If
 * sending throws, the error is reported and the subscription is dropped. The returned disposable
 * lets the caller stop waiting.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.StepProcessor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.tencent.mm.opensdk.openapi.IWXAPI

data class WechatAuthorize(val scope: String, val state: String) {
    companion object : StepProcessor<Pair<IWXAPI, WechatAuthorize>, SendAuthResp>() {

        @Suppress("IMPLICIT_CAST_TO_ANY")
        override fun Authenticator.invoke(
            input: Pair<IWXAPI, WechatAuthorize>,
            android: Context, callback: (Either<Throwable, SendAuthResp>) -> Unit
        ): () -> Unit {
            val disposable = CompositeDisposable()
            disposable.addOrRun(
                AuthResponseHandler.resp.asObservable()
                    .subscribe { maybeResp ->
                        when (maybeResp) {
                            // Null marks that no response has arrived yet, so the step keeps
                            // waiting.
                            null -> null
                            else -> {
                                callback(maybeResp)
                                disposable()
                            }
                        }
                    }
            )

            try {
                input.sendAuthRequest()
            } catch (e: Exception) {
                callback(Left(e))
                disposable()
            }

            return disposable
        }

        override val descriptor = AuthorizeDescriptor

        object AuthorizeDescriptor : ProcessorDescriptor
    }
}
