/*
 * Defines the callbacks a multi-status view fires on retry clicks and on each move between
 * StatusLayoutEnum states.
 */
package com.liulishuo.kion.teacher.customview.statusview.some

/**
 * 多状态回调
 *
 */

interface MultiStatusListener {
    /**
     * 点击 retry
     */
    fun onRetry()

    /**
     * 状态切换时回调
     */
    fun onChange(oldViewStatus: StatusLayoutEnum, newViewStatus: StatusLayoutEnum)

    /**
     * Empty bodies let a subclass override only onRetry or only onChange.
     */
    abstract class SimpleMultiStatusListener : MultiStatusListener {
        override fun onRetry() {}

        override fun onChange(oldViewStatus: StatusLayoutEnum, newViewStatus: StatusLayoutEnum) {}
    }
}
