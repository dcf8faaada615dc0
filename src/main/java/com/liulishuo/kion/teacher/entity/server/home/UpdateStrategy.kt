/*
 * Lists the version update strategies, each paired with the string value it stands for.
 */
package com.liulishuo.kion.teacher.entity.server.home

/**
 * 版本更新策略：
 *
 * - none：无
 * - forced：强制
 * - userDetermined：用户自行决定
 */
enum class UpdateStrategy(val value: String) {
    NONE("none"),
    USER_DETERMINED("userDetermined"),
    FORCED("forced")

}
