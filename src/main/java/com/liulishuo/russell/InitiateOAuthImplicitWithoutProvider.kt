/*
 * Immutable value grouping an app id, access token, uid and sign-up flag.
 */
package com.liulishuo.russell

data class InitiateOAuthImplicitWithoutProvider(
    val appId: String,
    val accessToken: String,
    val uid: String,
    val isSignUp: Boolean
)
