/*
 * Turns the three Tencent login outcomes into an Either on resp. Cancel and error become Left, and
 * a completed login is parsed by parseAuthToken.
 */
package com.liulishuo.russell.tencentauth

import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.ObservableProperty
import com.tencent.tauth.UiError

// Receives Tencent login callbacks and publishes the outcome through resp.
object QqLoginListener : UiListenerChain {
    /**
     * Null means no outcome yet; QQAuthorize's subscriber ignores null.
     */
    val resp: ObservableProperty<Either<Throwable, QQAuthResp>?> =
            ObservableProperty(null)

    override fun onCancel() {
        resp.value = Left(QQLoginCancelledException())
    }

    override fun onComplete(response: Any?) {
        resp.value = parseAuthToken(response)
    }

    override fun onError(error: UiError?) {
        resp.value = Left(QQLoginError(error))
    }
}
