/*
 * Turns app background and foreground transitions into the analytics SDK's sleep and wake-up
 * events.
 */
package com.liulishuo.kion.teacher.utils.ums

import com.liulishuo.ums.UmsEvent

internal class UmsAgentCallback : AppStateManager.StateListener {

    override fun onBackground() {
        UmsEvent.sendSleepEvent()
    }

    override fun onForeground() {
        UmsEvent.sendWakeUpEvent()
    }
}
