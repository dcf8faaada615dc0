/*
 * Text view with the same press selector background as CommonPressBackgroundView, white text and
 * centered gravity. All three are set in init, after the superclass has applied the XML
 * attributes, so they override those XML values.
 */
package com.liulishuo.kion.teacher.customview.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.liulishuo.kion.teacher.R

/**
 * 按钮按压
 * @param context Context
 * @param attributeSet AttributeSet
 */
class CommonPressTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    @AttrRes defStyleAttr: Int = 0
) : AppCompatTextView(context, attributeSet, defStyleAttr) {
    init {
        background = ContextCompat.getDrawable(context, R.drawable.selector_common_press_bg)
        // getColor resolves one fixed color, so the text stays white in every pressed or disabled
        // state.
        setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
        gravity = Gravity.CENTER
    }
}
