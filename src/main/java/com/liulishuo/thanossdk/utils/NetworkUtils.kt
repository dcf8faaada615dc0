/*
 * Reports two facts about the running app from a Context: whether the active network is a
 * connected Wi-Fi link, and the current process's name, falling back to the package name.
 */
package com.liulishuo.thanossdk.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Process

object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Name of the current process; each process keeps its logs in a folder of this name.
     */
    fun getName(context: Context): String {
        // From API 28 the name comes straight from Application; older releases search the running
        // processes for this pid.
        val name = if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            am?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        }
        // A null or empty name, e.g. when no running process matches, gives the package name
        // instead.
        return if (name.isNullOrEmpty()) context.packageName else name
    }
}
