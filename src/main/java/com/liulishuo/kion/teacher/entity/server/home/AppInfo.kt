package com.liulishuo.kion.teacher.entity.server.home

import com.google.gson.annotations.SerializedName

/**
 * 版本信息包
 */
data class AppInfo(
    @SerializedName("link")
    var link: String,
    @SerializedName("version")
    var version: String,
    @SerializedName("md5")
    var md5: String?
) {
}
