/*
 * Runs the password login step: the companion is the StepProcessor that builds params from a
 * LoginByPassword, posts them to the initiate-auth path and turns the AuthResponse into an
 * AuthenticationResult. Params nests PwdParams inside the shared InitiateAuthParams base and adds
 * the fixed LOGIN_BY_PWD flow name. Failures reach the callback unchanged.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

data class LoginByPassword(
  val uid: String,
  val pwd: String
) {
  companion object : StepProcessor<LoginByPassword, AuthenticationResult>() {
    const val authFlow = "LOGIN_BY_PWD"

    val api: String = RussellConstants.ApiPaths.initiateAuth

    override val descriptor: ProcessorDescriptor = PasswordStepDescriptor

    override fun Authenticator.invoke(
      input: LoginByPassword,
      context: Context,
      callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): () -> Unit {
      val path = api
      val params = createLoginParams(this, input, context)
      // Left values are forwarded as they are; for a Right, toAuthenticationResult supplies the
      // Either that is passed on.
      val onResponse: (Either<Throwable, AuthResponse>) -> Unit = {
        callback(
          when (it) {
            is Left -> it
            is Right -> it.value.toAuthenticationResult()
          }
        )
      }
      // POSTs the params to baseURL + path and parses the body as AuthResponse
      return post(path, params, context, onResponse)
    }
  }

  object PasswordStepDescriptor : ProcessorDescriptor {
    /**
     * Renders as "StepProcessor for LOGIN_BY_PWD at " followed by the api path.
     */
    override fun toString(): String =
        "StepProcessor for $authFlow at ${LoginByPassword.api}"
  }

  @Keep
  internal data class PwdParams(
    val uid: String,
    val pwd: String,
    val timestampSec: Int,
    val sig: String
  )

  @Keep
  internal class Params(
    val pwdParams: PwdParams,
    base: InitiateAuthParams
  ) : InitiateAuthParams.Impl(base) {
    /**
     * Every Params carries the companion's constant flow name, so callers never set it.
     */
    val authFlow: String = LoginByPassword.authFlow
  }
}
