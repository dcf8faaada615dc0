/*
 * Builds the parameters for an implicit OAuth login, where the client already has an access token
 * and uid. buildOAuthImplicitParams stamps whole seconds and signs them like the code flow, but
 * the access token takes the code's place. The result is then wrapped with
 * authenticator.authParams(isSignUp, context) as the base.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.sha1

internal fun Authenticator.toInitiateOAuthImplicitParams(
  implicit: InitiateOAuthImplicit,
  context: Context
): InitiateOAuthImplicit.Params {
  return buildInitiateOAuthImplicitParams(
    this,
    implicit,
    context
  )
}

private fun buildInitiateOAuthImplicitParams(
  authenticator: Authenticator,
  implicit: InitiateOAuthImplicit,
  context: Context
): InitiateOAuthImplicit.Params {
  return InitiateOAuthImplicit.Params(
      oauthImplicitParams = buildOAuthImplicitParams(
          authenticator,
          implicit.provider,
          implicit.appId,
          implicit.accessToken,
          implicit.uid
      ),
      base = authenticator.authParams(implicit.isSignUp, context)
  )
}

private fun buildOAuthImplicitParams(
  authenticator: Authenticator,
  provider: String,
  appId: String,
  accessToken: String,
  uid: String
): InitiateOAuthImplicit.Params.OAuthImplicitParams {
  val timestampSec = System.currentTimeMillis().div(1000).toInt()
  // Folds right to sha1(accessToken + sha1(poolId + timestamp)); uid is sent but is not part of
  // the signature.
  val sig = arrayOf(accessToken, authenticator.poolId, timestampSec.toString(10))
      .reduceRight { s, t -> sha1(s + t) }
  return InitiateOAuthImplicit.Params.OAuthImplicitParams(
    provider = provider,
    appId = appId,
    accessToken = accessToken,
    uid = uid,
    sig = sig,
    timestampSec = timestampSec
  )
}

/**
 * Attaches the provider and copies appId, accessToken, uid and isSignUp in constructor order.
 */
internal fun InitiateOAuthImplicitWithoutProvider.initiateOAuthImplicit(provider: String) =
  InitiateOAuthImplicit(provider, appId, accessToken, uid, isSignUp)
