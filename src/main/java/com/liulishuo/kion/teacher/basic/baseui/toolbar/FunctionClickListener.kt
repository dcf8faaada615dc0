/*
 * Click handler that runs the given function first, then reports the click to ViewEventTracker.
 */
package com.liulishuo.kion.teacher.basic.baseui.toolbar

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class FunctionClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
        ViewEventTracker.reportViewClick(v)
    }
}
