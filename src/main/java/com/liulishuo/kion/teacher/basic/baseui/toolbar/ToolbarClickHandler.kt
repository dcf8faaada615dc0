/*
 * Forwards a toolbar click to the layout's back callback when one is set, then reports the click
 * to the tracker.
 */
package com.liulishuo.kion.teacher.basic.baseui.toolbar

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class ToolbarClickHandler(private val toolbarLayout: ToolbarLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        toolbarLayout.toolbarCallback?.onBackClicked()
        ViewEventTracker.reportViewClick(view)
    }
}
