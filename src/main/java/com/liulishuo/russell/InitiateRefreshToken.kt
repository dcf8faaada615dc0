/*
 * Defines the REFRESH_TOKEN authentication step and its processor. Invoking the companion on an
 * Authenticator builds Params from the input and the device id, then POSTs them to baseURL plus
 * the initiate-auth path. A successful AuthResponse is turned into an AuthenticationResult, and
 * errors are passed to the callback unchanged. The returned CompositeDisposable holds the
 * request's handle.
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
 * The step that starts the REFRESH_TOKEN flow.
 *
 * @property refreshToken the refresh token.
 */
@Keep
data class InitiateRefreshToken(
    val token: String,
    val refreshToken: String
) : ProcessorHost<InitiateRefreshToken, AuthenticationResult> by ProcessorHost.create(InitiateRefreshToken) {

  /** For initiation of the refresh flows: REFRESH_TOKEN. */
  @Keep
  data class Params(
      val refreshTokenParams: InitiateRefreshToken,
      val deviceId: String
  ) {
    /**
     * A fixed value, so every Params instance carries the same flow name as the companion's
     * authFlow constant.
     */
    val authFlow: String = "REFRESH_TOKEN"
  }

  object Descriptor : ProcessorDescriptor {
    override fun toString(): String = "Processor for REFRESH_TOKEN at ${InitiateRefreshToken.api}"
  }

  companion object : StepProcessor<InitiateRefreshToken, AuthenticationResult>() {
    const val authFlow = "REFRESH_TOKEN"

    /**
     * Read once, when the companion is initialized; Descriptor.toString and every request use this
     * same path.
     */
    val api: String = RussellConstants.ApiPaths.initiateAuth

    override val descriptor = Descriptor

    override fun Authenticator.invoke(
        input: InitiateRefreshToken,
        android: Context,
        callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): () -> Unit {
      val path = api
      val params = Params(input, getDeviceId(android))
      // turns a successful AuthResponse into the authentication result, errors pass through
      val onResponse: (Either<Throwable, AuthResponse>) -> Unit = {
        callback(
            when (it) {
              is Left -> it
              is Right -> it.value.toAuthenticationResult()
            }
        )
      }
      // The enqueue handle goes into a new CompositeDisposable, which is returned as the step's
      // cancel function.
      val disposable = CompositeDisposable()
      disposable.addOrRun(
          network.enqueue(
              RequestLauncher.RequestParams("POST", baseURL + path, params, AuthResponse::class.java),
              android
          ) { response: Either<Throwable, AuthResponse> -> onResponse(response) }
      )
      return disposable
    }

    /**
     * JvmOverloads gives Java callers a two-argument form in which refreshToken defaults to the
     * empty string, for example params(deviceId, token). JvmStatic exposes the method directly on
     * InitiateRefreshToken.
     */
    @JvmOverloads
    @JvmStatic
    fun params(deviceId: String, token: String, refreshToken: String = "") =
        Params(
            refreshTokenParams = InitiateRefreshToken(token, refreshToken),
            deviceId = deviceId
        )

  }
}
