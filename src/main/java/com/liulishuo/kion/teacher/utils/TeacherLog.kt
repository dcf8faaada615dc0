/*
 * Writes debug and error messages under one shared tag and drops them entirely when the app
 * environment is production.
 */
package com.liulishuo.kion.teacher.utils

import android.util.Log
import com.liulishuo.kion.teacher.basic.AppEnvConfig

/**
 * 老师端统一log打印，生产环境下不打印log
 */
object TeacherLog {

  private const val TAG = "Kion-Teacher"

  fun debug(message: String? = "") {
    if (!AppEnvConfig.isProduction()) {
      Log.d(TAG, message)
    }
  }

  fun error(message: String? = "") {
    if (!AppEnvConfig.isProduction()) {
      Log.e(TAG, message)
    }
  }
}
