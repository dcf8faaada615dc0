/*
 * Declares how log files are located, checked and cleaned, how output is toggled, and how one
 * client log record is written.
 */
package com.liulishuo.thanossdk.api

import android.content.Context

interface ThanosLogWriter {

    fun getLogFilePath(context: Context): String?
    fun hasLogFile(): Boolean
    fun isLogFileReady(): Boolean
    @Deprecated(message = "may bring some issue")
    fun deleteLogFile(filePath: String)
    fun cleanupLogs(context: Context, userId: Long?)

    fun setFileLogging(enabled: Boolean)
    fun setConsoleLogging(enabled: Boolean)

    /**
     * funcLine, fileName and funcName may be omitted, while level and category must be passed but
     * may be null.
     */
    fun writeClientLog(
        logType: Int,
        tag: String,
        message: String,
        funcLine: Int = -1,
        fileName: String = "unknown",
        funcName: String = "unknown",
        level: Int?,
        category: Int?
    )


}
