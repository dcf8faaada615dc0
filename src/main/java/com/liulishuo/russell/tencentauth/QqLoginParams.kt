/*
 * Carries the appId and the sign-up flag for the final QQ authentication step.
 */
package com.liulishuo.russell.tencentauth

class QqLoginParams(val appId: String, val isSignUp: Boolean)
