/*
 * Subclasses the Weibo SDK SsoHandler so that authorization results are written to one shared
 * observable. Each authorize variant adds the private TokenListener, and authorizeCallBack
 * installs it when no listener is set. Success, cancel and failure then write to the companion
 * token property, which subscribers such as WeiboAuthorizer read. The recycle method hands the
 * handler back to the SsoStrategy that created it.
 */
package com.liulishuo.russell.weibo

import android.app.Activity
import android.content.Intent
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.ObservableProperty
import com.liulishuo.russell.internal.Right
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage
import com.sina.weibo.sdk.auth.sso.SsoHandler

class WeiboSsoHandler(activity: Activity, val from: SsoStrategy) : SsoHandler(activity) {

  override fun authorize(listener: WbAuthListener?) {
    // With a caller listener, newAuthenticator combines it with TokenListener; with null,
    // TokenListener is passed alone.
    val wrapped = listener?.let { newAuthenticator(TokenListener, it) } ?: TokenListener
    super.authorize(wrapped)
  }

  override fun authorizeClientSso(listener: WbAuthListener?) {
    val wrapped = listener?.let { newAuthenticator(TokenListener, it) } ?: TokenListener
    super.authorizeClientSso(wrapped)
  }

  override fun authorizeWeb(listener: WbAuthListener?) {
    val wrapped = listener?.let { newAuthenticator(TokenListener, it) } ?: TokenListener
    super.authorizeWeb(wrapped)
  }

  var activity: Activity?
    get() = mAuthActivity
    set(newValue) {
      mAuthActivity = newValue
    }

  fun recycle() {
    from.release(this)
  }

  override fun authorizeCallBack(requestCode: Int, resultCode: Int, data: Intent?) {
    // Make sure a result is still published when no listener is attached.
    try {
      // An Exception from the SDK here or below is printed rather than thrown to the caller.
      authListener = authListener ?: TokenListener
    } catch (e: Exception) {
      e.printStackTrace()
    }

    try {
      super.authorizeCallBack(requestCode, resultCode, data)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  companion object {
    /**
     * Starts as null, then holds the last error or token written by TokenListener or
     * useSsoHandler.
     */
    val token = ObservableProperty<Either<Throwable, WeiboOAuthToken>?>(null)
  }

  private object TokenListener : WbAuthListener {
    override fun onSuccess(token: Oauth2AccessToken) {
      WeiboSsoHandler.token.value = Right(token.toOAuthToken())
    }

    override fun cancel() {
      WeiboSsoHandler.token.value = Left(WbCancelled)
    }

    override fun onFailure(message: WbConnectErrorMessage) {
      WeiboSsoHandler.token.value = Left(WbConnectError(message))
    }
  }
}
