/*
 * Keeps one process-wide list of fragment lifecycle listeners and passes each lifecycle event to
 * them in the order they were added. View filtering is chained, so each listener receives the view
 * returned by the one before it. The notify methods call every listener in turn. Visibility and
 * hidden events go out only for androidx Fragment instances, while created, destroyed, paused and
 * resumed events go out for any object.
 */
package com.liulishuo.thanossdk

import android.view.View
import androidx.fragment.app.Fragment
import com.liulishuo.thanossdk.callback.FragmentLifecycleListener
import com.liulishuo.thanossdk.utils.FragmentUtils

internal object FragmentListeners {

    /**
     * Call order follows the order of addition, and a listener added twice is called twice.
     */
    private val listeners = ArrayList<FragmentLifecycleListener>()

    /**
     * Returns the backing list itself, not a copy, so listeners added later show up in it.
     */
    fun getListeners(): List<FragmentLifecycleListener> {
        return listeners
    }

    fun addListener(listener: FragmentLifecycleListener) {
        listeners.add(listener)
    }

    fun filterFragmentView(
        fragment: Any,
        fId: Long,
        fLabel: String?,
        view: View?
    ): View? {
        // Objects that FragmentUtils does not count as fragments skip every listener and keep
        // their original view.
        if (!FragmentUtils.isFragment(fragment)) {
            return view
        }
        var currentView = view

        // With listeners A then B, the result is B(A(view)); with no listeners, the input view is
        // returned unchanged.
        for (l in listeners) {
            currentView = l.filterFragmentView(fragment, fId, fLabel, currentView)
        }
        return currentView
    }

    fun notifyFragmentVisible(
        fragment: Any,
        fId: Long,
        fLabel: String?,
        visible: Boolean
    ) {
        // Anything that is not an androidx Fragment is dropped here before any listener sees it.
        if (fragment !is Fragment) { return }
        for (l in listeners) {
            l.onFragmentVisibilityChanged(fragment, fId, fLabel, visible)
        }
    }

    fun notifyFragmentHidden(
        fragment: Any,
        fId: Long,
        fLabel: String?,
        hidden: Boolean
    ) {
        if (fragment !is Fragment) { return }
        for (l in listeners) {
            l.onFragmentHiddenChanged(fragment, fId, fLabel, hidden)
        }
    }

    fun notifyFragmentCreated(
        fragment: Any,
        fId: Long,
        fLabel: String?
    ) {
        for (l in listeners) {
            l.onFragmentCreated(fragment, fId, fLabel)
        }
    }

    fun notifyFragmentDestroyed(
        fragment: Any,
        fId: Long,
        fLabel: String?
    ) {
        for (l in listeners) {
            l.onFragmentDestroyed(fragment, fId, fLabel)
        }
    }

    fun notifyFragmentPaused(
        fragment: Any,
        fId: Long,
        fLabel: String?
    ) {
        for (l in listeners) {
            l.onFragmentPaused(fragment, fId, fLabel)
        }
    }

    fun notifyFragmentResumed(
        fragment: Any,
        fId: Long,
        fLabel: String?
    ) {
        for (l in listeners) {
            l.onFragmentResumed(fragment, fId, fLabel)
        }
    }
}
