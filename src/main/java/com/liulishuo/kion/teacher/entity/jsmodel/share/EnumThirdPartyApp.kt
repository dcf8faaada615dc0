/*
 * Maps an app name string to a known third-party app constant.
 */
package com.liulishuo.kion.teacher.entity.jsmodel.share

enum class EnumThirdPartyApp(val appName: String) {
    Invalid(""),
    WeChat("WeChat"),
    QQ("QQ");

    companion object {
        /**
         * The match is exact and case-sensitive: "WeChat" gives WeChat, while "wechat", null or
         * empty give Invalid.
         */
        fun build(appName: String?): EnumThirdPartyApp {
            if (appName.isNullOrEmpty()) {
                return Invalid
            }
            values().forEach {
                if (it.appName == appName) {
                    return it
                }
            }
            return Invalid
        }
    }
}
