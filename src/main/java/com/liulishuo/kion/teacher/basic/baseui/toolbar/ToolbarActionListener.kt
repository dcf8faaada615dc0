/*
 * Receives back clicks passed on by the toolbar's cancel and left-text handlers.
 */
package com.liulishuo.kion.teacher.basic.baseui.toolbar

interface ToolbarActionListener {
    fun onBackClicked()
}
