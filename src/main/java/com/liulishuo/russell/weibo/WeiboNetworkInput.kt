/*
 * Immutable value pairing an app id with a sign-up flag.
 */
package com.liulishuo.russell.weibo

data class WeiboNetworkInput(val appId: String, val isSignUp: Boolean)
