package com.liulishuo.kion.teacher.utils.ums

import android.content.Context

import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage

/**
 * Page-level analytics mixin. An implementer supplies its page and extra parameters, and the
 * default methods send session, page-view and action events through UmsReporter. A page with an
 * empty name is skipped for session and page-view events. Actions still carry its page and extras.
 */
interface UmsTracker {
    fun getPage(): UmsPage?

    fun extraParams(): Map<String, String>?

    fun onPageStart(context: Context) {
        getPage()?.also {
            if (it.pageName.isNotEmpty()) UmsReporter.startPage(context)
        }
    }

    /**
     * The page view goes out with the extras before the session is paused.
     */
    fun onPageEnd(context: Context) {
        getPage()?.also {
            if (it.pageName.isNotEmpty()) {
                UmsReporter.trackPage(it, extraParams())
                UmsReporter.endPage(context)
            }
        }
    }

    fun trackAction(action: UmsAction, actionParams: MutableMap<String, String> = mutableMapOf()) {
        // Extras are merged into the caller's map, overriding keys it already has. Passing no map
        // uses a fresh one.
        extraParams()?.also { actionParams.putAll(it) }
        UmsReporter.trackAction(action, actionParams, getPage())
    }

    fun trackActionPairs(action: UmsAction, vararg actionParams: Pair<String, String>) {
        mutableMapOf<String, String>().apply {
            // Extras go in first, so pairs with the same key override them.
            extraParams()?.also { putAll(it) }
            actionParams.forEach { this[it.first] = it.second }
            UmsReporter.trackAction(action, this, getPage())
        }
    }
}
