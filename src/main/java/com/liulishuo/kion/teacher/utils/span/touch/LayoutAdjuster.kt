package com.liulishuo.kion.teacher.utils.span.touch

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A touch on the free area of the layout hides the keyboard and takes the focus off the input
 * fields (the layout itself takes it).
 */
object LayoutAdjuster {
    fun adjust(layout: ConstraintLayout) {
        layout.isFocusable = true
        layout.isFocusableInTouchMode = true
        layout.setOnTouchListener(FocusRequestListener(layout))
    }
}
