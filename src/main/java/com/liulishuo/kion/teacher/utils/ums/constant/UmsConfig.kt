package com.liulishuo.kion.teacher.utils.ums.constant

import com.liulishuo.kion.teacher.basic.AppEnvConfig

/**
 * Settings of the analytics agent: the collector URL, the key its requests are signed with and the
 * distribution channel.
 */
object UmsConfig {
    val configUrl: String
        get() = AppEnvConfig.getUmsUrl()
    const val pwd = "YOUR_UMS_SECRET"
    const val channel = "official"
}
