/*
 * Sends an OAuth authorization code to the initiate-auth API and reports the outcome to a callback
 * as an authentication result. The companion object is the step processor: it builds request
 * parameters from the input and the Android context, then enqueues a POST on the authenticator's
 * network. A successful response is mapped to an authentication result, and errors pass through
 * unchanged.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher

data class InitiateOAuthCode(
  val provider: String,
  val appId: String,
  val code: String,
  val isSignUp: Boolean
) {
  @Keep
  class Params(
    val oauthCodeParams: OAuthCodeParams,
    base: InitiateAuthParams
  ) : InitiateAuthParams.Impl(base) {
    /**
     * Each Params instance carries the companion's flow name "OAUTH_AUTH_CODE".
     */
    val authFlow: String = InitiateOAuthCode.authFlow

    @Keep
    data class OAuthCodeParams(
      val provider: String,
      val appId: String,
      val code: String,
      val sig: String,
      val timestampSec: Int
    )
  }

  object OAuthCodeDescriptor : ProcessorDescriptor {
    override fun toString(): String =
        "Processor for $authFlow at $api"
  }

  companion object : StepProcessor<InitiateOAuthCode, AuthenticationResult>() {
    val api = RussellConstants.ApiPaths.initiateAuth
    const val authFlow = "OAUTH_AUTH_CODE"
    override val descriptor = OAuthCodeDescriptor

    /**
     * The request targets baseURL plus the initiate-auth path. The response is decoded as
     * AuthResponse before it reaches onResult.
     */
    override operator fun Authenticator.invoke(
      input: InitiateOAuthCode,
      android: Context,
      callback: ((Either<Throwable, AuthenticationResult>) -> Unit)
    ): () -> Unit {
      val path = api
      val params = toInitiateOAuthCodeParams(input, android)
      // Errors pass through; a successful response is turned into an authentication result.
      val onResult: (Either<Throwable, AuthResponse>) -> Unit = {
        callback(
            when (it) {
              is Left -> it
              is Right -> it.value.toAuthenticationResult()
            }
        )
      }
      // The network handle is collected here, and this CompositeDisposable is returned as the
      // caller's () -> Unit handle.
      val disposable = CompositeDisposable()
      disposable.add(
          network.enqueue(
              RequestLauncher.RequestParams("POST", baseURL + path, params, AuthResponse::class.java),
              android
          ) { result: Either<Throwable, AuthResponse> -> onResult(result) }
      )
      return disposable
    }
  }
}
