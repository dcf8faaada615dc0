/*
 * Helpers that pair WeChat event handlers and turn SDK authorization responses into a success or a
 * typed failure.
 */
package com.liulishuo.russell.wechat

import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

fun IWXAPIEventHandler.combine(another: IWXAPIEventHandler) = CompositeEventHandler(this, another)

/**
 * Error code 0 gives Right with code, state, url and lang copied. Any other code except -2 becomes
 * a WXAuthException carrying that code and errStr.
 */
internal fun SendAuth.Resp.toResult(): Either<Throwable, SendAuthResp> {
    // -2 marks an authorization cancelled by the user
    return if (errCode == -2) {
        Left(WXAuthCancelledException(errStr))
    } else when (val code = errCode) {
        0 -> Right(SendAuthResp(this.code, state, url, lang))
        else -> Left(WXAuthException(code, errStr))
    }

}
