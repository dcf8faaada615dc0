/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties the field when a touch lifts over that icon. It toggles the icon
 * from its own text and focus listeners. The icon is the right drawable set in XML, or a default
 * resource if none was set.
 */
package com.liulishuo.kion.teacher.customview

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.liulishuo.kion.teacher.R
import kotlin.jvm.JvmOverloads

class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = android.R.attr.editTextStyle): EditText(context, attrs, defStyle),
    TextWatcher {
    /**
     * The icon is kept here even while hidden, because hiding it nulls the right slot.
     */
    private var mClearDrawable: Drawable? = null

    init {
        init()
    }

    private fun init() {
        mClearDrawable = compoundDrawables[2]
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_delete_all)
        }
        // Drawables passed to setCompoundDrawables need explicit bounds, so the icon takes its
        // intrinsic size.
        mClearDrawable?.setBounds(0, 0, mClearDrawable!!.intrinsicWidth, mClearDrawable!!.intrinsicHeight)
        setClearIconVisible(false) // default hide

        addTextChangedListener(this)

        onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(
                view: View?,
                hasFocus: Boolean) {
                setClearIconVisible(hasFocus)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                   after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int,
                               after: Int) {
        // Shows the icon on a text change only while the field has focus.
        setClearIconVisible(hasFocus() && s.length > 0)
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // The hit area is the band between the text area's right edge and the right
                // padding, which is the drawable plus its padding. The vertical position is not
                // checked.
                val touchable =
                    event.x > width - totalPaddingRight && event.x < width - paddingRight
                if (touchable) {
                    setText("")
                }
            }
        }

        return super.onTouchEvent(event)
    }

    fun setClearIconVisible(visible: Boolean) {
        // The icon appears only when it is requested and the text is non-empty; the other three
        // slots are passed back unchanged.
        val right = if (visible) {
            if (text.isNotEmpty()) mClearDrawable else null
        } else {
            null
        }
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }
}
