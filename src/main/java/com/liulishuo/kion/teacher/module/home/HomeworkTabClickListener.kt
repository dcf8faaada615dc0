/*
 * Handles taps on the homework tab by showing the fragment in slot SECOND, but only when a
 * different fragment is showing. After that it always records the page index and reports the
 * click.
 */
package com.liulishuo.kion.teacher.module.home

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

/**
 * 作业管理页签击监听器
 */
internal class HomeworkTabClickListener(private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // The identity check means a repeated tap on the current tab skips the swap and the tab
        // refresh.
        if (activity.currentFragment !== activity.fragments[SECOND]) {
            activity.showHideFragment(activity.fragments[SECOND], activity.currentFragment)
            activity.currentFragment = activity.fragments[SECOND]
            activity.updateTabState(SECOND)
        }
        activity.trackPageIndex(SECOND)
        ViewEventTracker.reportViewClick(v)
    }
}
