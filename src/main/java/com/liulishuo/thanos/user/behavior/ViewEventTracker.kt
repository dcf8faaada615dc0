/*
 * Entry points for click and selection callbacks on plain views, expandable lists and adapter
 * views. Each one reports only the given view as an action, so parents, positions and ids have no
 * effect on the event.
 */
package com.liulishuo.thanos.user.behavior

import android.view.View
import android.widget.AdapterView
import android.widget.ExpandableListView

// 将 view 的点击、选择事件转发给 ActionEventCollector
object ViewEventTracker {

    fun reportViewClick(view: View) {
        ActionEventCollector.reportAction(view)
    }

    fun reportChildClick(
        expandableListView: ExpandableListView,
        view: View,
        groupPosition: Int,
        childPosition: Int,
        id: Long
    ) {
        ActionEventCollector.reportAction(view)
    }

    fun reportGroupClick(
        expandableListView: ExpandableListView,
        view: View,
        groupPosition: Int,
        id: Long
    ) {
        ActionEventCollector.reportAction(view)
    }

    fun reportItemClick(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        ActionEventCollector.reportAction(view)
    }

    fun reportItemSelected(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        ActionEventCollector.reportAction(view)
    }

    fun reportNothingSelected(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        // A view is still required here, and it is reported in the same way as a selection.
        ActionEventCollector.reportAction(view)
    }
}
