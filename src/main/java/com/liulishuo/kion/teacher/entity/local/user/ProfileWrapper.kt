/*
 * Gson model for an object whose "profile" key holds a Profile, possibly null.
 */
package com.liulishuo.kion.teacher.entity.local.user

import com.google.gson.annotations.SerializedName

data class ProfileWrapper(@SerializedName("profile") val profile: Profile?)
