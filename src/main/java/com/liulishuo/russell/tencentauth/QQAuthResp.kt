package com.liulishuo.russell.tencentauth

/**
 * Result of a QQ login. Only accessToken is passed on to authOperation.
 */
data class QQAuthResp(
        val accessToken: String,
        val openId: String,
        val expiresIn: String
)
