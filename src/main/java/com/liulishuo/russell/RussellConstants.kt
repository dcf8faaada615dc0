/*
 * Groups fixed strings and numbers used by the auth flow: action names, verification types, API
 * paths and error codes. The action and verification values are const strings. The paths are built
 * once, when ApiPaths is first initialized, from a shared prefix. AuthAction.smsCode and
 * VerifyType.smsCode share the same string "SMS_CODE", so code that compares these strings cannot
 * tell the two constants apart.
 */
package com.liulishuo.russell

object RussellConstants {
  object AuthAction {
    const val bindMobile = "BIND_MOBILE"
    const val bindEmail = "BIND_EMAIL"

    const val smsCode = "SMS_CODE"
    const val oauthAuthCode = "OAUTH_AUTH_CODE"
    const val oauthImplicit = "OAUTH_IMPLICIT"
    const val loginByPassword = "LOGIN_BY_PWD"
    const val loginByCode = "LOGIN_BY_CODE"
    const val resetPassword = "RESET_PWD"

    const val refreshToken = "REFRESH_TOKEN"
  }

  object VerifyType {
    const val setPassword = "SET_PASSWORD"
    const val smsCode = "SMS_CODE"
    const val verifyCode = "VERIFY_CODE"
    const val geetest = "GEETEST"
  }

  object ApiPaths {
    /**
     * For example, apiPath("bind_mobile") gives "/api/v2/bind_mobile".
     */
    private fun apiPath(p: String): String = "/api/v2/$p"

    /**
     * These are val and not const, because their values come from a function call.
     */
    val initiateAuth = apiPath("initiate_auth")
    val respondToAuthChallenge = apiPath("respond_to_auth_challenge")

    val bindMobile = apiPath("bind_mobile")
    val bindEmail = apiPath("bind_email")
    val bindAccount = apiPath("bind_account")

    val setPassword = apiPath("set_password")
  }

  /**
   * The code values are used as given here.
   */
  object ErrorCodes {
    const val defaultErrorCode = 14
    const val retryLimit = 3

    object ExtraErrorCodes {
      const val geetestCode1003 = 1003
      const val geetestCode1004 = 1004
      const val geetestCode1005 = 1005
      const val geetestCode1010 = 1010
      const val geetestCode1011 = 1011
      const val geetestCode1012 = 1012
      const val geetestCode1102 = 1102
    }

    const val firstCustomCode: Int = 1001
    const val secondCustomCode: Int = 1002
  }
}
