package com.liulishuo.kion.teacher.module.debug

import android.view.View
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class TestJsClickListener(private val activity: DebugActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // This opens a fixed test page in WebViewActivity (on the "kion.backend" server when that
        // is set). The click is reported after navigation starts.
        WebViewActivity.start(activity, AppEnvConfig.url("http://203.0.113.27:8080", "/t/assignment/post"))

        ViewEventTracker.reportViewClick(v)
    }
}
