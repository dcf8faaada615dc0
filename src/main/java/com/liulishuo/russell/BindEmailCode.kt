/*
 * Verification code request for binding an email, carrying its token.
 */
package com.liulishuo.russell

data class BindEmailCode(val email: String, val token: String, override val isSignUp: Boolean) : RequestVerificationCode(email, RequestVerificationCode.AuthFlowType.BindEmail(token), isSignUp)
