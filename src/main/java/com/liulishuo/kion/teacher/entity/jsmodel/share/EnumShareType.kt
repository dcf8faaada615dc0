/*
 * Maps a share type string to an enum constant.
 */
package com.liulishuo.kion.teacher.entity.jsmodel.share

enum class EnumShareType(val typeName: String) {
    Invalid(""),
    Link("link");

    companion object {
        /**
         * Null, empty or unmatched input gives Invalid, and matching is exact and case-sensitive,
         * so "LINK" yields Invalid.
         */
        fun build(appName: String?): EnumShareType {
            if (appName.isNullOrEmpty()) {
                return Invalid
            }
            values().forEach {
                if (it.typeName == appName) {
                    return it
                }
            }
            return Invalid
        }
    }
}
