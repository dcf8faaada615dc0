/*
 * Error holding the Geetest challenge that could not be handled.
 */
package com.liulishuo.russell

internal data class GeetestNotSupportedException(
    val value: RequestVerificationCode.Challenge.Geetest
) : Exception("geetest is not supported")
