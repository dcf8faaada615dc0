/*
 * Base for clickable text spans: a click clears focus from the host view. updateDrawState leaves
 * the paint unchanged, so the text gets no link colour or underline. Subclasses that override
 * onClick must call super.
 */
package com.liulishuo.kion.teacher.utils.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.annotation.CallSuper

import com.liulishuo.kion.teacher.utils.ClickThrottle

abstract class ClearFocusSpan : ClickableSpan() {
    @CallSuper
    override fun onClick(widget: View) {
        widget.clearFocus()
        if (ClickThrottle.isDoubleClick()) {

        }
    }

    override fun updateDrawState(ds: TextPaint) {
        //去掉下划线
    }
}
