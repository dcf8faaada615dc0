package com.liulishuo.thanos.performance

import android.app.Activity
import android.view.View

/**
 * Lets the host decide per activity and page type whether to track, and supply a replacement view.
 */
interface PagePerformanceHook {

    fun shouldTrackPage(activity: Activity, pageType: Int): Boolean

    fun wrapView(activity: Activity, view: View): View

}
