/*
 * Wraps a Profile under a "profile" key for the update request body.
 */
package com.liulishuo.kion.teacher.profile

import com.google.gson.annotations.SerializedName
import com.liulishuo.kion.teacher.entity.local.user.Profile

class ProfileBody(@SerializedName("profile") val profile: Profile)
