/*
 * Gson model of a user's profile; each field reads the JSON key in its annotation and stays null
 * when that key is absent.
 */
package com.liulishuo.kion.teacher.entity.local.user

import com.google.gson.annotations.SerializedName

data class Profile(@SerializedName("userId") val userId: String?,
                   @SerializedName("name") val name: String?,
                   @SerializedName("gender") val gender: String?,
                   @SerializedName("avatar") val avatar: String?)
