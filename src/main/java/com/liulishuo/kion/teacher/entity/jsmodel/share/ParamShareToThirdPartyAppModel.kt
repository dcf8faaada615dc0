/*
 * Gson-mapped share parameters: a target app, a share type and link details. The raw strings are
 * turned into enums through the build functions each time they are read.
 */
package com.liulishuo.kion.teacher.entity.jsmodel.share

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ParamShareToThirdPartyAppModel(
    @SerializedName("destinationApp")
    private val destinationApp: String? = "",
    @SerializedName("link")
    val link: LinkModel? = LinkModel(),
    @SerializedName("type")
    val type: String? = ""
) : Serializable {

    /**
     * Recomputed on every access, so a missing or unknown type gives Invalid.
     */
    val shareType: EnumShareType get() = EnumShareType.build(type)

    /**
     * destinationApp is private, so callers read the target only through this enum.
     */
    val thirdPartyApp: EnumThirdPartyApp get() = EnumThirdPartyApp.build(destinationApp)

    data class LinkModel(
        @SerializedName("description")
        val description: String? = "",
        @SerializedName("thumbnailBase64EncodedString")
        val thumbnailBase64EncodedString: String? = "",
        @SerializedName("title")
        val title: String? = "",
        @SerializedName("url")
        val url: String? = ""
    ) : Serializable
}
