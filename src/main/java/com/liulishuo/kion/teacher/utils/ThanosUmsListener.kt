/*
 * Uploads Thanos logs when the app enters the foreground and flushes them when it goes to the
 * background.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.teacher.utils.ums.AppStateManager
import com.liulishuo.thanossdk.api.ThanosApiHolder

class ThanosUmsListener : AppStateManager.StateListener {

    override fun onForeground() {
        ThanosApiHolder.getInstance().uploadLogs()
    }

    override fun onBackground() {
        ThanosApiHolder.getInstance().flushLogs()
    }
}
