/*
 * Reports whether a tap comes within 500 ms of elapsed realtime after the previous call; every
 * call restarts the window, rejected or not.
 */
package com.liulishuo.kion.teacher.utils

import android.os.SystemClock

object ClickThrottle {

    const val MIN_CLICK_INTERVAL = 500L

    private var lastClickTime: Long = 0

    fun isDoubleClick(): Boolean {
        // With lastClickTime at 0, the first call only counts as a double click if the device has
        // been up for less than 500 ms.
        return if (SystemClock.elapsedRealtime() - lastClickTime < MIN_CLICK_INTERVAL) {
            lastClickTime = SystemClock.elapsedRealtime()
            true
        } else {
            lastClickTime = SystemClock.elapsedRealtime()
            false
        }
    }
}
