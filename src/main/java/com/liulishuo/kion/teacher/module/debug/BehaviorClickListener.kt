/*
 * Reports every click on the view it is attached to through ViewEventTracker and does nothing
 * else.
 */
package com.liulishuo.kion.teacher.module.debug

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal object BehaviorClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ViewEventTracker.reportViewClick(v)
    }
}
