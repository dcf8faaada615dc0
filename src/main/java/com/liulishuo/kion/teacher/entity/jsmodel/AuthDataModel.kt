/*
 * Holds identity fields and a token that Gson reads under the annotated JSON names; each defaults
 * to an empty string but may be null.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthDataModel(
    @SerializedName("sDeviceId")
    val sDeviceId: String? = "",
    @SerializedName("appId")
    val appId: String? = "",
    @SerializedName("deviceId")
    val deviceId: String? = "",
    @SerializedName("token")
    val token: String? = "",
    @SerializedName("userId")
    val userId: String? = ""
) : Serializable
