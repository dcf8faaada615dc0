package com.liulishuo.kion.teacher.utils

import android.app.Activity
import android.content.Intent
import android.os.Process
import com.liulishuo.kion.teacher.SplashActivity
import unnamed.UserSession

/**
 * After the environment changed (DebugConfig.env is already stored): the session of the old
 * environment is cleared and the app starts again, so every client is built with the new URLs.
 */
object AppEnvSwitcher {

    fun onEnvChanged(activity: Activity) {
        UserSession.logout(activity)
        activity.startActivity(Intent(activity, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        Process.killProcess(Process.myPid())
    }
}
