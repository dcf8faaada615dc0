/*
 * Holds a fixed app name and app id as compile-time string constants.
 */
package com.liulishuo.kion.teacher.network

/**
 * 项目中的常量
 *
 */

object AppConstants {
    const val APP_NAME = "kion"

    const val APP_ID = "KION_TEACHER"
}
