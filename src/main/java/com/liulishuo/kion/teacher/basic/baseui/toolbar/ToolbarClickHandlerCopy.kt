/*
 * Behaves like ToolbarClickHandler: calls the layout's back callback if present, then reports the
 * clicked view to ViewEventTracker.
 */
package com.liulishuo.kion.teacher.basic.baseui.toolbar

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class ToolbarClickHandlerCopy(private val toolbarLayout: ToolbarLayout) :




    View.OnClickListener {

    override fun onClick(view: View) {
        toolbarLayout.toolbarCallback?.onBackClicked()
        ViewEventTracker.reportViewClick(view)
    }
}
