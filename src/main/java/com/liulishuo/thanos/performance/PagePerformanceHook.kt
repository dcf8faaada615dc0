/*
 * Intercepts an activity's setContentView, given either a layout resource or a view.
 */
package com.liulishuo.thanos.performance

import android.app.Activity
import android.view.View

interface PagePerformanceHook {

    fun onSetContentView(activity: Activity, layoutResId: Int): Boolean

    fun onSetContentView(activity: Activity, clientView: View): View

}
