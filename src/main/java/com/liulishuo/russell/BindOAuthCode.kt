/*
 * Describes one request to bind an OAuth account, with provider, app id, OAuth code, token and a
 * sign-up flag. The companion processor builds request params from it and POSTs them to baseURL
 * plus the bind-account path through the authenticator's network. Successful responses go through
 * toResult before reaching the callback, and failures pass through unchanged. Params and Response
 * are kept request and response shapes. invoke returns a CompositeDisposable that owns the
 * enqueued call as its cancel handle.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher
import com.liulishuo.russell.network.RussellResponse
import com.liulishuo.russell.network.toResult

data class BindOAuthCode(
  val provider: String,
  val appId: String,
  val code: String,
  val token: String,
  val isSignUp: Boolean
) {
  @Keep
  class Params(
      val oauthCodeParams: InitiateOAuthCode.Params.OAuthCodeParams,
      val token: String,
      base: InitiateAuthParams
  ) : InitiateAuthParams.Impl(base)

  @Keep
  class Response : RussellResponse()

  object BindOAuthCodeDescriptor : ProcessorDescriptor {
    /**
     * The descriptor's text includes the API path, which lets errors and logs show which step
     * failed.
     */
    override fun toString() = "Processor for ${BindOAuthCode.api}"
  }

  companion object : StepProcessor<BindOAuthCode, Response>() {
    val api = RussellConstants.ApiPaths.bindAccount

    override val descriptor = BindOAuthCodeDescriptor

    override fun Authenticator.invoke(
        input: BindOAuthCode,
        android: Context,
        callback: (Either<Throwable, Response>) -> Unit
    ): () -> Unit {
      val path = api
      // Params are built from the input plus the Android context before anything is sent.
      val params = toBindOAuthCodeParams(input, android)

      // Successful responses are converted into their result before reaching the callback
      val onResponse = { it: Either<Throwable, Response> ->
        callback(
            when (it) {
              is Left -> it
              is Right -> it.value.toResult()
            }
        )
      }
      // The returned composite is the cancel handle. The enqueued request is registered with it.
      return CompositeDisposable().apply {
        addOrRun(
            this@invoke.network.enqueue(
                RequestLauncher.RequestParams("POST", "${this@invoke.baseURL}$path", params, Response::class.java),
                android,
                onResponse
            )
        )
      }
    }
  }
}
