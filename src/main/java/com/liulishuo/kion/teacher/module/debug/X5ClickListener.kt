/*
 * On a click, opens a fixed external test page in WebViewActivity from the debug activity and then
 * reports the click for tracking.
 */
package com.liulishuo.kion.teacher.module.debug

import android.view.View
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class X5ClickListener(private val activity: DebugActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        WebViewActivity.start(activity, "http://debugtbs.qq.com")

        ViewEventTracker.reportViewClick(v)
    }
}
