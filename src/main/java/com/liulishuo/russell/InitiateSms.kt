/*
 * Asks for an SMS code for a mobile number, with the flow type fixed to SmsCode.
 */
package com.liulishuo.russell

data class InitiateSms(
    val mobile: String,
    override val isSignUp: Boolean
): RequestVerificationCode(mobile, RequestVerificationCode.AuthFlowType.SmsCode, isSignUp)
