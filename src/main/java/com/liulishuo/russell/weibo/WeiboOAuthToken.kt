/*
 * Value type that Oauth2AccessToken.toOAuthToken fills with uid, tokens, expiry time and phone
 * number.
 */
package com.liulishuo.russell.weibo

data class WeiboOAuthToken(val uid: String,
                           val accessToken: String,
                           val refreshToken: String,
                           val expiresAt: Long,
                           val phoneNum: String)
