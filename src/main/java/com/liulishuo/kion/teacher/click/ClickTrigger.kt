package com.liulishuo.kion.teacher.click

import android.view.View
import com.liulishuo.kion.teacher.utils.ClickThrottle
import com.liulishuo.thanos.user.behavior.ViewEventTracker

/**
 * Runs action on a click of this view; a tap within ClickThrottle's interval of the previous one
 * is ignored. Each click is reported for view-event tracking.
 */
fun View.withTrigger(action: () -> Unit) {
    setOnClickListener { view ->
        if (!ClickThrottle.isDoubleClick()) {
            action()
        }
        ViewEventTracker.reportViewClick(view)
    }
}
