/*
 * Builds password-login request parameters. signAndTimestamp derives a timestamp and signature
 * from the password and the authenticator's pool id. Those values are bundled with uid and
 * password, next to the authenticator's base auth params.
 */
package com.liulishuo.russell

import android.content.Context

// returns signed login params
internal fun createLoginParams(authenticator: Authenticator, password: LoginByPassword, context: Context): LoginByPassword.Params {
  return buildLoginParams(authenticator, password, context)
}

// returns login params
private fun buildLoginParams(authenticator: Authenticator, password: LoginByPassword, context: Context): LoginByPassword.Params {
  val (timeStamp, sign) = signAndTimestamp(password.pwd, authenticator.poolId)
  return LoginByPassword.Params(
      pwdParams = LoginByPassword.PwdParams(password.uid, password.pwd, timeStamp, sign),
      base = authenticator.authParams(false, context)
  )
}
