package com.liulishuo.russell.tencentauth

/**
 * `QQMalformedResponseException` is reported by [parseAuthToken] when QQ's response can't be parsed.
 */
data class QQMalformedResponseException(val resp: Any?) :
    Exception("QQ returned unrecognizable data $resp")
