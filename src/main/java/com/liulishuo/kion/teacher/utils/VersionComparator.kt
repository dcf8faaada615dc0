/*
 * Compares dotted version names numerically on their first three parts only.
 */
package com.liulishuo.kion.teacher.utils

/**
 * desc   :  版本比较工具
 */
object VersionComparator {
    /**
     * 比较版本号大小
     * [versionName1] [versionName2]
     * @returns -1 versionName1 小于 versionName2，0 版本号相同，1 versionName1 大于 versionName2
     */
    fun compareVersions(versionName1: String, versionName2: String): Int {
        val versions1 = versionName1.split(".")
        val versions2 = versionName2.split(".")

        for (i in 0..2) {
            val version1 = versions1.getOrNull(i)?.toIntOrNull() ?: 0
            val version2 = versions2.getOrNull(i)?.toIntOrNull() ?: 0
            val result = version1 - version2
            if (result != 0) {
                return if (result > 0){ 1 } else { -1 }
            }
        }
        return 0
    }
}
