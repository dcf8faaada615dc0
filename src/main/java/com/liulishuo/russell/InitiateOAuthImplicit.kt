/*
 * Starts an implicit OAuth sign-in. The companion object, acting as the step processor, builds
 * request params from an InitiateOAuthImplicit value and the Android context, then POSTs them to
 * the initiate-auth path under the authenticator's baseURL. An error reaches the callback
 * unchanged, while an AuthResponse is converted to an AuthenticationResult first. Params is the
 * request body shape, adding the flow name and provider credentials to the shared base fields.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher

data class InitiateOAuthImplicit(
    val provider: String,
    val appId: String,
    val accessToken: String,
    val uid: String,
    val isSignUp: Boolean
) {
    companion object : StepProcessor<InitiateOAuthImplicit, AuthenticationResult>() {
        /**
         * Flow name used by both the descriptor's text and Params.authFlow.
         */
        const val authFlow = "OAUTH_IMPLICIT"

        internal val api = RussellConstants.ApiPaths.initiateAuth

        override val descriptor = OAuthImplicitDescriptor

        override fun Authenticator.invoke(
            input: InitiateOAuthImplicit,
            android: Context,
            callback: (Either<Throwable, AuthenticationResult>) -> Unit
        ): () -> Unit {
            val path = api
            val params = toInitiateOAuthImplicitParams(input, android)
            // Errors pass through unchanged; a successful response becomes an authentication result.
            val onResponse: (Either<Throwable, AuthResponse>) -> Unit = {
                callback(
                    when (it) {
                        is Left -> it
                        is Right -> it.value.toAuthenticationResult()
                    }
                )
            }
            // The returned function is this container, so invoking it disposes whatever the
            // enqueue call returned.
            val disposable = CompositeDisposable()
            disposable.add(
                network.enqueue(
                    RequestLauncher.RequestParams("POST", baseURL + path, params, AuthResponse::class.java),
                    android
                ) { result: Either<Throwable, AuthResponse> ->
                    onResponse(result)
                }
            )
            return disposable
        }
    }

    object OAuthImplicitDescriptor : ProcessorDescriptor {
        override fun toString() = "Processor for ${authFlow} at $api"
    }

    /**
     * Keep stops code shrinking from removing or renaming this class and its members, so the
     * body's field names stay as written.
     */
    @Keep
    class Params(
        val oauthImplicitParams: OAuthImplicitParams,
        base: InitiateAuthParams) : InitiateAuthParams.Impl(base) {
        /**
         * Stored per instance as a property next to the inherited base fields.
         */
        val authFlow = InitiateOAuthImplicit.authFlow
        @Keep
        data class OAuthImplicitParams(
            val provider: String,
            val appId: String,
            val accessToken: String,
            val uid: String,
            val sig: String,
            val timestampSec: Int)
    }
}
