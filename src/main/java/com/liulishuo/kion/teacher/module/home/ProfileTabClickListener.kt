/*
 * Handles taps on the profile tab by showing the fragment in slot THIRD, but only when a different
 * fragment is showing. After that it always records the page index and reports the click.
 */
package com.liulishuo.kion.teacher.module.home

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

/**
 * 个人中心页签击监听器
 */
internal class ProfileTabClickListener(private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // The identity check means a repeated tap on the current tab skips the swap and the tab
        // refresh, including the Debug action set in updateTabState.
        if (activity.currentFragment !== activity.fragments[THIRD]) {
            activity.showHideFragment(activity.fragments[THIRD], activity.currentFragment)
            activity.currentFragment = activity.fragments[THIRD]
            activity.updateTabState(THIRD)
        }
        activity.trackPageIndex(THIRD)
        ViewEventTracker.reportViewClick(v)
    }
}
