/*
 * Serializable Gson model holding one flag under the JSON key isInstalled.
 */
package com.liulishuo.kion.teacher.entity.jsmodel.share

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ThirdPartyAppInstalledModel(
    @SerializedName("isInstalled")
    var isInstalled: Boolean
) : Serializable
