/*
 * On a click, opens the QR scan screen from the debug activity and then reports the click to
 * ViewEventTracker.
 */
package com.liulishuo.kion.teacher.module.debug

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class WebDebugClickListener(private val activity: DebugActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        ZxingToWebActivity.start(activity)
        ViewEventTracker.reportViewClick(v)
    }
}
