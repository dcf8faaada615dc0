/*
 * Builds the request parameters for starting or binding an OAuth-code login from an Authenticator,
 * a code object and an Android Context. Both entry points share buildOAuthCodeParams, which stamps
 * the current time in seconds and a signature over the code, the authenticator's poolId and that
 * time. That block is combined with authenticator.authParams(isSignUp, context) as the base. The
 * bind variant also carries the code's token.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.sha1

internal fun Authenticator.toBindOAuthCodeParams(
  code: BindOAuthCode,
  context: Context
) = buildBindOAuthCodeParams(this, code, context)

private fun buildBindOAuthCodeParams(
  authenticator: Authenticator,
  code: BindOAuthCode,
  context: Context
): BindOAuthCode.Params {
  return BindOAuthCode.Params(
    oauthCodeParams = buildOAuthCodeParams(
        authenticator, code.provider, code.appId, code.code
    ),
    token = code.token,
    base = authenticator.authParams(code.isSignUp, context)
  )
}

internal fun Authenticator.toInitiateOAuthCodeParams(
  code: InitiateOAuthCode,
  context: Context
): InitiateOAuthCode.Params {
  return buildInitiateOAuthCodeParams(this, code, context)
}

private fun buildOAuthCodeParams(
  authenticator: Authenticator,
  provider: String,
  appId: String,
  code: String
): InitiateOAuthCode.Params.OAuthCodeParams {
  // Integer division truncates milliseconds to whole seconds, e.g. 5999 ms gives 5; the same value
  // is signed and sent, so the two match.
  val timestampSec = System.currentTimeMillis().div(1000).toInt()
  // reduceRight folds from the right, so with elements a, b, c the result is sha1(a + sha1(b +
  // c)), i.e. sha1(code + sha1(poolId + timestamp)).
  val sig = arrayOf(code, authenticator.poolId, timestampSec.toString(10))
      .reduceRight { s, t -> sha1(s + t) }

  return InitiateOAuthCode.Params.OAuthCodeParams(
    provider = provider,
    appId = appId,
    code = code,
    sig = sig,
    timestampSec = timestampSec
  )
}

private fun buildInitiateOAuthCodeParams(
  authenticator: Authenticator,
  code: InitiateOAuthCode,
  context: Context
): InitiateOAuthCode.Params {
  return InitiateOAuthCode.Params(
    oauthCodeParams = buildOAuthCodeParams(authenticator, code.provider, code.appId, code.code),
    base = authenticator.authParams(code.isSignUp, context)
  )
}

/**
 * Fills in the provider and copies appId, code and isSignUp unchanged, in the constructor's
 * argument order.
 */
internal fun InitiateOAuthCodeWithoutProvider.initiateOAuthCode(provider: String) =
  InitiateOAuthCode(provider, appId, code, isSignUp)
