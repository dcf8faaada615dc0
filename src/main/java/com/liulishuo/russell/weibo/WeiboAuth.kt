package com.liulishuo.russell.weibo

import android.app.Activity
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.InitiateOAuthImplicit
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.Processor
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.sso.SsoHandler

internal fun newAuthenticator(listener: WbAuthListener, listener2: WbAuthListener): CompositeAuthListener = buildAuthenticator(listener, listener2)

@Suppress("UNCHECKED_CAST")
val activityFactory: Processor<Activity, Processor<WeiboNetworkInput, AuthenticationResult>> = DisposableProcessor(WeiboAuthorizer as Processor<Any?, Any?>) as Processor<Activity, Processor<WeiboNetworkInput, AuthenticationResult>>

fun Oauth2AccessToken.toOAuthToken(): WeiboOAuthToken = WeiboOAuthToken(uid, token, refreshToken, expiresTime, phoneNum)

@Suppress("UNCHECKED_CAST")
val tokenResultFactory: Processor<InitiateOAuthImplicitWithoutProvider, AuthenticationResult> = WeiboImplicitOperator(InitiateOAuthImplicit as Processor<Any?, Any?>) as Processor<InitiateOAuthImplicitWithoutProvider, AuthenticationResult>

/**
 * Runs [block] on a handler from the current [SsoStrategy] and recycles it afterwards.
 * Any exception, including one from SDK initialisation, is published as the token's failure.
 */
inline fun Activity.useSsoHandler(block: SsoHandler.() -> Unit) = try {
  WbSdk.checkInit()
  // The strategy is read once per call, so changing SsoStrategy.strategy later does not affect
  // this handler.
  val handler = SsoStrategy.strategy.createHandler(this)
  try {
    handler.block()
  } finally {
    // Runs even when block throws, so the strategy always gets its handler back before the outer
    // catch publishes the error.
    handler.recycle()
  }
} catch (e: Exception) {
  WeiboSsoHandler.token.value = Left(e)
}

private fun buildAuthenticator(listener: WbAuthListener,
                               listener2: WbAuthListener) = CompositeAuthListener(listener, listener2)

val SsoStrategy.Companion.alternative: SsoStrategy
  get() = WeiboHandlerManager

/**
 * Binds the handler to this strategy, so recycle() hands it back to the strategy that created it.
 */
fun SsoStrategy.newSsoHandler(activity: Activity): WeiboSsoHandler = WeiboSsoHandler(activity, this)

val SsoStrategy.Companion.default: SsoStrategy
  get() = WeakWeiboHandlerProvider
