/*
 * Opens the debug screen and reports the tap. HomeActivity attaches this listener only outside
 * production, while the THIRD tab is selected.
 */
package com.liulishuo.kion.teacher.module.home

import android.view.View
import com.liulishuo.kion.teacher.module.debug.DebugActivity
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class DebugClickListener(private val activity: HomeActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        DebugActivity.start(activity)
        ViewEventTracker.reportViewClick(v)
    }
}
