/*
 * Gson-mapped image preview data: image URLs, a start index and a preload flag, all nullable.
 */
package com.liulishuo.kion.teacher.entity.jsmodel.share

import com.google.gson.annotations.SerializedName

data class ImagePreviewModel(
    @SerializedName("preload")
    val preload: Boolean?,
    @SerializedName("index")
    val index: Int?,
    @SerializedName("url")
    val url: List<String>?
)
