/*
 * Works like the cancel handler: it calls the toolbar's back callback if one is attached, then
 * reports the click to ViewEventTracker.
 */
package com.liulishuo.kion.teacher.basic.baseui.toolbar

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class LeftTextClickListener(private val toolbarLayout: ToolbarLayout) : View.OnClickListener {
    override fun onClick(v: View) {
        toolbarLayout.toolbarCallback?.onBackClicked()
        ViewEventTracker.reportViewClick(v)
    }
}
