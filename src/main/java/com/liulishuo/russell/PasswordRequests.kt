/*
 * Builds the request parameters for the password start, reset-code and reset steps from an
 * Authenticator, the step's input and a Context. Each public function delegates to a private
 * builder, and every builder fills its base part from host.authParams using the input's own
 * isSignUp flag.
 */
package com.liulishuo.russell

import android.content.Context

val password: Processor<InitiatePassword, ResetPasswordWithoutCode> = AuthFlow(InitiatePassword.pairWithInput())

fun initiatePasswordParams(host: Authenticator, password: InitiatePassword, ctx: Context): InitiatePassword.Params {
  return buildInitiatePasswordParams(host, password, ctx)
}

private fun buildInitiatePasswordParams(
  host: Authenticator,
  password: InitiatePassword,
  ctx: Context
): InitiatePassword.Params {
  return InitiatePassword.Params(
    codeParams = password.uidType.invoke(password.uid, host.poolId),
    authFlow = password.authFlowType.rawType,
    base = host.authParams(password.isSignUp, ctx)
  )
}

private fun buildResetPasswordCodeParams(
  host: Authenticator,
  code: ResetPasswordCode,
  ctx: Context
): ResetPasswordCode.Params {
  // The code and uid are nested inside CodeResp, while session stays at the top level.
  return ResetPasswordCode.Params(
    codeResp = ResetPasswordCode.CodeResp(
      code = code.code,
      uid = code.uid
    ),
    session = code.session,
    base = host.authParams(code.isSignUp, ctx)
  )
}

fun resetPasswordCodeParams(host: Authenticator, code: ResetPasswordCode, ctx: Context): ResetPasswordCode.Params {
  return buildResetPasswordCodeParams(host, code, ctx)
}

private fun buildResetPasswordParams(host: Authenticator,
  password: ResetPassword,
  ctx: Context
): ResetPassword.Params {
  // The new password is wrapped in PWDResp, and session is carried over unchanged from the input.
  return ResetPassword.Params(
    session = password.session,
    pwdResp = ResetPassword.PWDResp(
      password = password.password
    ),
    base = host.authParams(password.isSignUp, ctx)
  )
}

fun resetPasswordParams(host: Authenticator, password: ResetPassword, ctx: Context): ResetPassword.Params {
  return buildResetPasswordParams(host, password, ctx)
}
