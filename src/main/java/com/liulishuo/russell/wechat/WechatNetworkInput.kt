package com.liulishuo.russell.wechat

/**
 * Holds an app id and whether the flow is a sign-up.
 */
data class WechatNetworkInput(
    val appId: String,
    val isSignUp: Boolean
)
