/*
 * Fans out activity lifecycle events to every listener added through addListener, calling each one
 * in registration order with the same activity, id and sessionId. Listeners are only ever added,
 * never removed, and every notify method walks the shared list synchronously on the caller's
 * thread.
 */
package com.liulishuo.thanossdk

import android.app.Activity
import com.liulishuo.thanossdk.callback.ActivityLifecycleListener

object ActivityEventDispatcher {
    /**
     * Keeps insertion order with no duplicate check, so a listener added twice is called twice for
     * each event.
     */
    private val listeners = ArrayList<ActivityLifecycleListener>()

    fun addListener(listener: ActivityLifecycleListener) {
        listeners.add(listener)
    }

    /**
     * Each notify method forwards its arguments unchanged, including a null sessionId.
     */
    fun notifyActivityCreated(activity: Activity, id: Long, sessionId: String?) {
        for (listener in listeners) {
            listener.onActivityCreated(activity, id, sessionId)
        }
    }

    fun notifyActivityStarted(activity: Activity, id: Long, sessionId: String?) {
        for (listener in listeners) {
            listener.onActivityStarted(activity, id, sessionId)
        }
    }

    fun notifyActivityResumed(activity: Activity, id: Long, sessionId: String?) {
        for (listener in listeners) {
            listener.onActivityResumed(activity, id, sessionId)
        }
    }

    fun notifyActivityPaused(activity: Activity, id: Long, sessionId: String?) {
        for (listener in listeners) {
            listener.onActivityPaused(activity, id, sessionId)
        }
    }

    fun notifyActivityStopped(activity: Activity, id: Long, sessionId: String?) {
        for (listener in listeners) {
            listener.onActivityStopped(activity, id, sessionId)
        }
    }

    fun notifyActivityDestroyed(activity: Activity, id: Long, sessionId: String?) {
        for (listener in listeners) {
            listener.onActivityDestroyed(activity, id, sessionId)
        }
    }
}
