/*
 * Text view that sets the green stroke press selector background, a green text color state list
 * and centered gravity at construction. These run in init, after the XML attributes are applied,
 * so they win over the same XML values.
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
 * 绿色按钮按压
 * @ClassName CommonPressGreenStrokeTextView
 */
class CommonPressGreenStrokeTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    @AttrRes
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attributeSet, defStyleAttr) {
    init {
        background = ContextCompat.getDrawable(context, R.drawable.selector_common_press_green_stroke)
        setTextColor(ContextCompat.getColorStateList(context, R.color.select_common_text_green))
        // Centering is forced here, so a gravity attribute in the layout XML has no effect.
        gravity = Gravity.CENTER
    }
}
