package com.liulishuo.kion.data.server.login

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 隐私政策params
 */
data class CheckPrivacyPolicyVo constructor(
        @SerializedName("needUpdate")
        val needUpdate: Boolean? = false,
        @SerializedName("content")
        val content: Content? = Content(),
        @SerializedName("hasAgreedPrivacy")
        var hasAgreedPrivacy: Boolean? = false
) : Serializable {
    /**
     * 关联content
     */
    data class Content constructor(
            @SerializedName("content")
            val content: String? = "",
            @SerializedName("version")
            val version: Int? = 0
    ) : Serializable
}
