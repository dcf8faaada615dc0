/*
 * Sends the outcome of a Geetest check to the respond-to-auth-challenge API and turns the reply
 * into a RequestVerificationCode.Challenge. Params combines the session, a base InitiateAuthParams
 * and the Geetest answer fields, and is bound through ProcessorHost to the companion processor.
 * The companion's invoke enqueues a POST with Params as its payload. It passes failures through
 * unchanged and unwraps successes through narrow.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher

/**
 * 返回极验验证之后的结果。
 */
@Keep
data class RespondGeetest(
    val session: String,
    val mobile: String,
    val resp: InitGeetest.Response,
    val isSignUp: Boolean
) {

    /**
     * The ProcessorHost part is delegated to ProcessorHost.create(RespondGeetest), which links
     * these params to the companion step processor.
     */
    @Keep
    class Params(
        val session: String,
        base: InitiateAuthParams,
        val geetestResp: Resp
    ) :
        InitiateAuthParams.Impl(base),
        ProcessorHost<Params, RequestVerificationCode.Challenge> by ProcessorHost.create(RespondGeetest) {

        /**
         * Fixed on every instance rather than passed in by the caller.
         */
        val challengeType = "GEETEST"

        @Keep
        data class Resp(
            val mobile: String,
            val geetestChallenge: String,
            val geetestValidate: String,
            val geetestSeccode: String
        )
    }

    @Keep
    object Descriptor : ProcessorDescriptor

    companion object : StepProcessor<Params, RequestVerificationCode.Challenge>() {

        override val descriptor: Descriptor = Descriptor

        val api = RussellConstants.ApiPaths.respondToAuthChallenge

        override fun Authenticator.invoke(
            input: Params,
            android: Context,
            callback: (Either<Throwable, RequestVerificationCode.Challenge>) -> Unit
        ): () -> Unit {
            val path = api
            // unwrap a successful raw response into its challenge result
            val onResponse = { result: Either<Throwable, RequestVerificationCode.RawResponse> ->
                callback(
                    when (result) {
                        is Left -> result
                        is Right -> result.value.narrow
                    }
                )
            }
            // Holds the enqueued request's disposable. It is returned as the step's () -> Unit
            // result, so callers get a single handle for the request.
            val disposable = CompositeDisposable()
            disposable.add(
                network.enqueue(
                    RequestLauncher.RequestParams(
                        "POST",
                        baseURL + path,
                        input,
                        RequestVerificationCode.RawResponse::class.java
                    ),
                    android,
                    onResponse
                )
            )
            return disposable
        }
    }
}
