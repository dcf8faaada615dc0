/*
 * Decides whether code runs in the app's main process by comparing the current process name with
 * the package name. Any failure to read the name yields null, which never equals the package name.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * 读取应用进程信息
 */
object ProcessUtils {

    /**
     * 读取进程信息cmdline获取进程信息名
     */
    private fun readProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/" + pid + "/cmdline"))
            // cmdline separates arguments with NUL bytes and readLine stops only at a newline, so
            // the name arrives with trailing NULs; NUL sorts below space, so the trim strips them.
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim { it <= ' ' }//去除首尾空白及控制字符
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // The reader is closed in finally, so the file handle is released on the return path
            // as well as after an exception.
            try {
                if (reader != null) {
                    reader.close()
                }
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }

    //判断当前进程是否为主进程
    // From API 28 the platform names the process itself; cmdline is read on older systems.
    fun isMainProcess(context: Context) = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName()
        else readProcessName(android.os.Process.myPid())) == context.packageName
}
