package com.liulishuo.kion.base.utils.date

/**
 * Date patterns known to DateFormatter. A show-only style lacks the year, so it only formats and is
 * never guessed when parsing.
 */
enum class DateStyle(val value: String, val isShowOnly: Boolean) {
    YYYY_MM_DD("yyyy-MM-dd", false),
    YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm", false),
    YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss", false),
    YYYY_MM_DD_CN("yyyy年MM月dd日", false),
    MM_DD("MM-dd", true),
    MM_DD_HH_MM("MM-dd HH:mm", true),
    HH_MM("HH:mm", true)
}
