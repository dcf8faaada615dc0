/*
 * Sends the new password for a reset or sign-up flow as a SET_PASSWORD challenge response and
 * reports the outcome as an AuthenticationResult. The companion is the step processor: it builds
 * Params from the input, posts them with the Authenticator's network to baseURL plus the
 * respondToAuthChallenge path, and maps the reply through toAuthenticationResult. It returns the
 * request's handle wrapped in a CompositeDisposable.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher

data class ResetPassword internal constructor(
    val session: String,
    val password: String,
    val isSignUp: Boolean
) {
    @Keep
    data class PWDResp(val password: String)

    object ResetPasswordDescriptor : ProcessorDescriptor {
        override fun toString(): String = "StepProcessor for loginWithCode/resetPwd at $api"
    }

    @Keep
    class Params(
        val session: String,
        val pwdResp: PWDResp,
        base: InitiateAuthParams
    ) : InitiateAuthParams.Impl(base) {
        /**
         * Fixed challenge name sent with every request built from these params, next to the
         * session and the new password in pwdResp.
         */
        val challengeType = "SET_PASSWORD"
    }

    companion object : StepProcessor<ResetPassword, AuthenticationResult>() {
        val api = RussellConstants.ApiPaths.respondToAuthChallenge

        /** The descriptor of this processor. */
        override val descriptor: ProcessorDescriptor = ResetPasswordDescriptor

        override fun Authenticator.invoke(
            input: ResetPassword,
            android: Context,
            callback: (Either<Throwable, AuthenticationResult>) -> Unit
        ): () -> Unit {
            // Read once for the request URL.
            val api = api
            val params = resetPasswordParams(this, input, android)

            // A Left is forwarded unchanged, and a Right AuthResponse is converted with
            // toAuthenticationResult, so the callback only ever receives AuthenticationResult
            // values or failures.
            val mapped: (Either<Throwable, AuthResponse>) -> Unit = {
                callback(
                    when (it) {
                        is Left -> it
                        is Right -> it.value.toAuthenticationResult()
                    }
                )
            }

            // The enqueued request's handle is registered in a CompositeDisposable, and that
            // object is returned as this step's () -> Unit result.
            return CompositeDisposable().apply {
                val disposable = this@invoke.network.enqueue(
                    params = RequestLauncher.RequestParams("POST", this@invoke.baseURL + api, params, AuthResponse::class.java),
                    context = android,
                    cb = mapped
                )

                addOrRun(disposable)
            }
        }
    }
}
