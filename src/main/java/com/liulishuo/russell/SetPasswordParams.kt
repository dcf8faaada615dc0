package com.liulishuo.russell

/**
 * Parameters used to set password.
 */
data class SetPasswordParams(val token: String, val password: String)
