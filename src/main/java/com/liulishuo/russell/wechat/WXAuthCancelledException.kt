package com.liulishuo.russell.wechat

import com.liulishuo.russell.Marker

/**
 * Raised for a cancelled WeChat authorization (error code -2); its message reports the cancellation as code -1.
 */
class WXAuthCancelledException(val msg: String?) : Exception(
    "[WXAuthCancellation code: -1, msg: $msg]"
), Marker
