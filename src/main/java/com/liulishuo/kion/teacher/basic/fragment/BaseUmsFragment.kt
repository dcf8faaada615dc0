/*
 * Drives UMS page tracking from the fragmentation library's visibility callbacks instead of resume
 * and pause. The tracker methods forward to UmsTracker's defaults, and getPage stays null unless a
 * subclass overrides it.
 */
package com.liulishuo.kion.teacher.basic.fragment

import android.content.Context
import com.liulishuo.kion.teacher.utils.ums.UmsTracker
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseUmsFragment : SupportFragment(), UmsTracker {
    override fun onPageStart(context: Context) = super.onPageStart(context)

    override fun onPageEnd(context: Context) = super.onPageEnd(context)

    override fun getPage(): UmsPage? = null

    override fun extraParams(): MutableMap<String, String>? = null

    override fun trackAction(action: UmsAction, actionParams: MutableMap<String, String>) =
        super.trackAction(action, actionParams)

    override fun trackActionPairs(action: UmsAction, vararg actionParams: Pair<String, String>) =
        super.trackActionPairs(action, *actionParams)

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // context is null once the fragment is detached, and then the page event is skipped
        // instead of being reported without one.
        context?.let {
            onPageEnd(it)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        context?.let {
            onPageStart(it)
        }
    }
}
