/*
 * Serializable, mutable holder for a user's profile and tokens; defaults are empty strings, -1 for
 * expiry and unknown gender.
 */
package com.liulishuo.kion.teacher.basic.loginuser

import com.liulishuo.kion.teacher.entity.server.Gender
import java.io.Serializable

data class UserModel(
    var userId: String = "",
    var token: String = "",
    var refreshToken: String = "",
    var nick: String = "",
    var avatar: String = "",
    var expiresInSec: Long = -1L,
    var gender: String = Gender.GENDER_UNKNOWN) : Serializable
