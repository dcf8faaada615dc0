package com.liulishuo.russell.tencentauth

/**
 * Result of a QQ login. accessToken and openId are passed on to authOperation.
 */
data class QQAuthResp(
        val accessToken: String,
        val openId: String,
        val expiresIn: String
)
