/*
 * Lists the four view states, each with an integer key and a default layout resource id.
 */
package com.liulishuo.kion.teacher.customview.statusview.some

import androidx.annotation.LayoutRes
import com.liulishuo.kion.teacher.R

enum class StatusLayoutEnum(
    val key: Int,
    @LayoutRes defaultLayoutResId: Int
) {
    /**
     * CONTENT passes 0 as its layout id, unlike the other three states.
     */
    CONTENT(0, 0),
    LOADING(1, R.layout.multi_status_loading_view),
    EMPTY(2, R.layout.multi_status_empty_view),
    ERROR(3, R.layout.multi_status_error_view)
}
