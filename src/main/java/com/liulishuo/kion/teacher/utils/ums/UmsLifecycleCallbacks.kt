package com.liulishuo.kion.teacher.utils.ums

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Registered only from UmsReporter.init in the main process; only resume and stop are forwarded,
 * to GroundMonitor.dispatchForeground and dispatchBackground.
 */
internal class UmsLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        GroundMonitor.dispatchForeground(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        GroundMonitor.dispatchBackground(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
