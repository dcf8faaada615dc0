package com.liulishuo.kion.teacher.utils.ums

import com.liulishuo.ums.o

/**
 * Registered only from UmsReporter.init, in the main process.
 */
internal class UmsAgentCallback : AppStateManager.StateListener {

    override fun onBackground() {
        o.PI()
    }

    override fun onForeground() {
        o.QI()
    }
}
