/*
 * Touch listener that hides the soft keyboard and moves focus to focusView. Returning false lets
 * the touched view still handle the event.
 */
package com.liulishuo.kion.teacher.utils.span.touch

import android.view.MotionEvent
import android.view.View

import com.liulishuo.kion.teacher.utils.KeyboardUtil

internal class FocusRequestListener(private val focusView: View) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        KeyboardUtil.hideKeyboard(v)
        focusView.requestFocus()
        return false
    }
}
