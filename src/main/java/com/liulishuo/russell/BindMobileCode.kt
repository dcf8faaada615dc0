/*
 * Verification-code request that binds a mobile number, passing the token into the BindMobile
 * flow.
 */
package com.liulishuo.russell

data class BindMobileCode(
        val mobile: String,
        val token: String,
        override val isSignUp: Boolean
) : RequestVerificationCode(
        mobile,
        RequestVerificationCode.AuthFlowType.BindMobile(token),
        isSignUp
)
