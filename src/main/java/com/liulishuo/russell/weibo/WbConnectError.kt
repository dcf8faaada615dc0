package com.liulishuo.russell.weibo

import com.sina.weibo.sdk.auth.WbConnectErrorMessage

/**
 * Wraps a connection error reported by the Weibo SDK.
 *
 * @property msg details of an error which can be used to localize or handle an error.
 */
class WbConnectError(val msg: WbConnectErrorMessage):Exception("Weibo connect error: ${msg.errorCode} ${msg.errorMessage}")
