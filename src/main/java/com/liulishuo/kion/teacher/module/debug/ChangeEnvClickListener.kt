/*
 * Handles a click by reporting the clicked view to ViewEventTracker and performs no other action.
 */
package com.liulishuo.kion.teacher.module.debug

import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal object ChangeEnvClickListener : View.OnClickListener {

    override fun onClick(v: View) {

        ViewEventTracker.reportViewClick(v)
    }
}
