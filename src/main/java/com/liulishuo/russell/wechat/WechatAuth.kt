/*
 * Holds the module-wide processors for the Wechat login and binding flows as private singletons
 * with public getters, along with a memoized IWXAPI factory. Each singleton is cast through
 * Processor<Any?, Any?> to its declared nested type, so the compiler does not check those casts.
 * createApi returns the cached API as an Either, and resetApiProvider clears the cache.
 * createAuthFlow chains the availability check into AuthResponseFlow, and sendAuthRequest sends
 * the SendAuth request.
 */
package com.liulishuo.russell.wechat

import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.BindOAuthCode
import com.liulishuo.russell.InitiateOAuthCode
import com.liulishuo.russell.InitiateOAuthCodeWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.LazyValue
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Memoized
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.pairWithInput
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI

private val apiProvider: Memoized<WechatInit?, IWXAPI> = WechatApiCreator()

private val authResultHandler: Processor<InitiateOAuthCodeWithoutProvider, AuthenticationResult> =
    @Suppress("UNCHECKED_CAST")
    (OAuthInitiator(InitiateOAuthCode as Processor<Any?, Any?>) as Processor<InitiateOAuthCodeWithoutProvider, AuthenticationResult>)

private val authStepFactory: Processor<WechatInit, Processor<WechatAuthorize, Processor<Boolean, AuthenticationResult>>> =
    @Suppress("UNCHECKED_CAST")
    (WechatAuthFlow(WechatInitializer.pairWithInput() as Processor<Any?, Any?>) as Processor<WechatInit, Processor<WechatAuthorize, Processor<Boolean, AuthenticationResult>>>)

private val bindFlow: Processor<Pair<IWXAPI, WechatAuthorize>, Processor<BindWechatCode, BindOAuthCode.Response>> =
    @Suppress("UNCHECKED_CAST")
    (BindOAuthCodeWrapper(WechatAuthorize as Processor<Any?, Any?>) as Processor<Pair<IWXAPI, WechatAuthorize>, Processor<BindWechatCode, BindOAuthCode.Response>>)

fun getBindFlow(): Processor<Pair<IWXAPI, WechatAuthorize>, Processor<BindWechatCode, BindOAuthCode.Response>> = bindFlow

fun getAuthStepFactory(): Processor<WechatInit, Processor<WechatAuthorize, Processor<Boolean, AuthenticationResult>>> =
    authStepFactory

fun getAuthResultHandler(): Processor<InitiateOAuthCodeWithoutProvider, AuthenticationResult> = authResultHandler

/**
 * Drops the cached API instance so that the next request creates a new one.
 */
fun resetApiProvider() {
  apiProvider.value = LazyValue.Uninitialized
}

fun createApi(input: WechatInit?): Either<Throwable, IWXAPI> {
  return try {
    // Any exception thrown while creating or fetching the instance is returned as a Left instead
    // of propagating.
    Right(apiProvider(input))
  } catch (e: Throwable) {
    Left(e)
  }
}

fun IWXAPI.createAuthFlow(): Processor<WechatAuthorize, Processor<WechatNetworkInput, AuthenticationResult>> {
  // The receiver API is checked for installation and version support before the authorize step
  // runs, and AuthResponseFlow then turns that step's response into a pending network step.
  return AuthResponseFlow(WechatAvailabilityCheck(WechatAuthorize, this))
}

fun Pair<IWXAPI, WechatAuthorize>.sendAuthRequest() {
  val api = first
  // The request takes its scope and state from the WechatAuthorize half of the pair, and the value
  // returned by sendReq is ignored.
  SendAuth.Req()
      .apply {
        scope = second.scope
        state = second.state
      }
      .also {
        api.sendReq(it)
      }
}
