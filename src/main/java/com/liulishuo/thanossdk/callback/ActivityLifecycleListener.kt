/*
 * Activity lifecycle callbacks, each receiving the Activity, a timestamp and an optional params
 * string; every method has an empty default, so a listener overrides only the events it needs.
 */
package com.liulishuo.thanossdk.callback

import android.app.Activity

interface ActivityLifecycleListener  {

    fun onActivityCreated(activity: Activity, timestamp: Long, params: String?) {}
    fun onActivityStarted(activity: Activity, timestamp: Long, params: String?) {}
    fun onActivityResumed(activity: Activity, timestamp: Long, params: String?) {}
    fun onActivityPaused(activity: Activity, timestamp: Long, params: String?) {}
    fun onActivityStopped(activity: Activity, timestamp: Long, params: String?) {}
    fun onActivityDestroyed(activity: Activity, timestamp: Long, params: String?) {}
}
