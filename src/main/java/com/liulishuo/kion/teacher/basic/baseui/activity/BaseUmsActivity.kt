/*
 * Ties UMS page tracking to the activity lifecycle: onResume starts the page and onPause ends it,
 * each after the superclass call. The tracker methods forward to UmsTracker's defaults, and
 * getPage returns whatever getUmsPage gives, which is null by default.
 */
package com.liulishuo.kion.teacher.basic.baseui.activity

import android.content.Context
import com.liulishuo.kion.teacher.utils.ums.UmsTracker
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage

abstract class BaseUmsActivity : BaseToolbarActivity(), UmsTracker {

    override fun onPageStart(context: Context) = super.onPageStart(context)

    override fun onPageEnd(context: Context) = super.onPageEnd(context)

    override fun getPage(): UmsPage? = getUmsPage()

    open fun getUmsPage(): UmsPage? = null

    /**
     * No extra parameters go with tracked events unless a subclass overrides this.
     */
    override fun extraParams(): MutableMap<String, String>? = null

    override fun trackAction(action: UmsAction, actionParams: MutableMap<String, String>) =
        super.trackAction(action, actionParams)

    override fun trackActionPairs(action: UmsAction, vararg actionParams: Pair<String, String>) =
        super.trackActionPairs(action, *actionParams)

    override fun onPause() {
        super.onPause()
        onPageEnd(this)
    }

    override fun onResume() {
        super.onResume()
        onPageStart(this)
    }
}
