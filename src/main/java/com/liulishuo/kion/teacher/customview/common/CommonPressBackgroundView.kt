/*
 * Plain View whose background is set at construction to the shared press selector drawable,
 * replacing any background given in XML, because init runs after the superclass applies
 * attributes.
 */
package com.liulishuo.kion.teacher.customview.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import com.liulishuo.kion.teacher.R

/**
 * 按压背景
 * @param context Context
 * @param attributeSet AttributeSet
 */
class CommonPressBackgroundView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet,
    @AttrRes
    defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {
    init {
        setBackgroundResource(R.drawable.selector_common_press_bg)
    }
}
