package com.liulishuo.russell.wechat

/**
 * A WeChat authorization that came back with an error code other than cancellation.
 */
class WXAuthException(val code: Int, val msg: String?) : Exception(
    "[WXAuthError code: $code, msg: $msg]"
)
