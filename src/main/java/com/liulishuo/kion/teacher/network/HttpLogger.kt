/*
 * Forwards OkHttp log lines to TeacherLog at debug level with an "http" prefix and skips null
 * messages.
 */
package com.liulishuo.kion.teacher.network

import com.liulishuo.kion.teacher.utils.TeacherLog
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Http请求log日志管理
 *
 */

class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String?) {
        message?.let {
            TeacherLog.debug("http$message")
        }
    }
}
