/*
 * Fragment lifecycle callbacks in which fragment is typed Any, so no particular fragment class is
 * required; the event methods default to doing nothing.
 */
package com.liulishuo.thanossdk.callback

import android.view.View

interface FragmentLifecycleListener  {

    /**
     * By default returns the given view unchanged; an override may return another view or null.
     */
    fun filterFragmentView(fragment: Any, timestamp: Long, params: String?, fragmentView: View?): View? = fragmentView
    fun onFragmentCreated(fragment: Any, timestamp: Long, params: String?) {}
    fun onFragmentVisibilityChanged(fragment: Any, timestamp: Long, params: String?, isVisibleToUser: Boolean) {}
    fun onFragmentPaused(fragment: Any, timestamp: Long, params: String?) {}
    fun onFragmentHiddenChanged(fragment: Any, timestamp: Long, params: String?, hidden: Boolean) {}
    fun onFragmentResumed(fragment: Any, timestamp: Long, params: String?) {}
    fun onFragmentDestroyed(fragment: Any, timestamp: Long, params: String?) {}
}
