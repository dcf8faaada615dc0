package com.liulishuo.kion.teacher.entity.server.home

import com.google.gson.annotations.SerializedName

/**
 * 版本检查结果：updateStrategy 更新策略，hint 提示文案，app 版本信息包
 */
data class VersionCheckResponse(
    @SerializedName("updateStrategy")
    var updateStrategy: String,
    @SerializedName("hint")
    val hint: String?,
    @SerializedName("app")
    val app: AppInfo
)
