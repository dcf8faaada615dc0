/*
 * Builds a UserModel from an authentication result, with null tokens becoming empty strings.
 */
package com.liulishuo.kion.teacher.basic.loginuser

import com.liulishuo.russell.AuthenticationResult

fun AuthenticationResult.toUserModel(): UserModel {
    return UserModel().apply {
        this.token = accessToken ?: ""
        this.refreshToken = this@toUserModel.refreshToken ?: ""
        // Throws when expiresAtSec is absent, not a String or not numeric.
        this.expiresInSec = (map["expiresAtSec"] as String).toLong()
    }
}
