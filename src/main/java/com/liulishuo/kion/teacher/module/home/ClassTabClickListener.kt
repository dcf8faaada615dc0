/*
 * Handles taps on the class tab by showing the fragment in slot FIRST, but only when a different
 * fragment is showing. After that it always records the page index and reports the click.
 */
package com.liulishuo.kion.teacher.module.home

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

/**
 * 班级管理页签击监听器
 */
internal class ClassTabClickListener(private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // The identity check means a repeated tap on the current tab skips the swap and the tab
        // refresh.
        if (activity.currentFragment !== activity.fragments[FIRST]) {
            activity.showHideFragment(activity.fragments[FIRST], activity.currentFragment)
            activity.currentFragment = activity.fragments[FIRST]
            activity.updateTabState(FIRST)
        }
        activity.trackPageIndex(FIRST)
        ViewEventTracker.reportViewClick(v)
    }
}
