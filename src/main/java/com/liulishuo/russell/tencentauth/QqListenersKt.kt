/*
 * Adapts Tencent's IUiListener events to an Either-based callback. A cancel becomes
 * QQLoginCancelledException, an error becomes QQLoginError, and a completion is parsed by
 * parseAuthToken into QQAuthResp. fromCallback and qqLoginListener both hold the callback in an
 * AtomicReference and clear it on disposal, after which events are ignored. combine joins two
 * listeners in order through CompositeUiListener.
 */
package com.liulishuo.russell.tencentauth

import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

fun IUiListener.combine(another: IUiListener): IUiListener = chainWith(another)

private fun IUiListener.chainWith(another: IUiListener): IUiListener = CompositeUiListener(this, another)

/**
 * The callback is held until [dispose]'s action runs; results arriving after that are dropped.
 */
fun fromCallback(
    callback: (Either<Throwable, QQAuthResp?>) -> Unit,
    dispose: (() -> Unit) -> Unit
): IUiListener = object : AtomicReference<((Either<Throwable, QQAuthResp?>) -> Unit)?>(callback), IUiListener {
    init {
        // dispose receives the clearing action; if it runs that action right away, the listener
        // ignores every event from the start.
        dispose { set(null) }
    }

    override fun onCancel() {
        get()?.invoke(Left(QQLoginCancelledException()))
    }

    override fun onComplete(p0: Any?) {
        get()?.invoke(parseAuthToken(p0))
    }

    override fun onError(p0: UiError?) {
        get()?.invoke(Left(QQLoginError(p0)))
    }
}

/**
 * Each of access_token, expires_in and openid must be present and non-blank. For example,
 * expires_in "" becomes null and then QQMalformedResponseException, while a missing key makes
 * getString throw JSONException; both are returned as Left.
 */
fun parseAuthToken(resp: Any?): Either<Throwable, QQAuthResp> = try {
    if (!(resp is JSONObject)) throw QQMalformedResponseException(resp)
    val accessToken =
        resp.getString("access_token").let { if (it.isBlank()) null else it }
    val expireSec =resp.getString( "expires_in").let { if (it.isBlank()) null else it }
    val openId = resp.getString( "openid").let { if (it.isBlank()) null else it }

    if (accessToken == null || expireSec == null || openId == null) {
        throw QQMalformedResponseException(resp)
    }
    Right(QQAuthResp(accessToken, openId, expireSec))
} catch (e: Throwable) {
    Left(e)
}

fun CompositeDisposable.qqLoginListener(
    callback: (Either<Throwable, QQAuthResp?>) -> Unit
): IUiListener = object : AtomicReference<((Either<Throwable, QQAuthResp?>) -> Unit)?>(callback), IUiListener {
    init {
        // The clearing action is registered with this CompositeDisposable, so disposing it stops
        // all further callbacks from this listener.
        addOrRun { set(null) }
    }

    override fun onCancel() { get()?.invoke(Left(QQLoginCancelledException())) }

    override fun onComplete(o: Any?) {
        get()?.invoke(parseAuthToken(o))
    }

    override fun onError(e: UiError?) { get()?.invoke(Left(QQLoginError(e))) }
}
