/*
 * Text view that sets the black stroke press selector as its background and a text color state
 * list at construction. Both run in init, after AppCompatTextView has applied the XML attributes,
 * so they override any background or text color set in XML.
 */
package com.liulishuo.kion.teacher.customview.common

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.liulishuo.kion.teacher.R

/**
 * 按钮按压
 * @ClassName CommonPressBlackStrokeTextView
 */
class CommonPressBlackStrokeTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    @AttrRes
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attributeSet, defStyleAttr) {
    init {
        background = ContextCompat.getDrawable(context, R.drawable.selector_common_press_black_stroke)
        // Loaded as a ColorStateList, so the text color can change with view state, unlike the
        // single white color in CommonPressTextView.
        setTextColor(ContextCompat.getColorStateList(context, R.color.select_common_press_text_black))
    }
}
