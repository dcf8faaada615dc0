/*
 * Holds an app id, token and sign-up flag as plain data.
 */
package com.liulishuo.russell.wechat

data class BindWechatCode(
    val appId: String,
    val token: String,
    val isSignUp: Boolean
)
