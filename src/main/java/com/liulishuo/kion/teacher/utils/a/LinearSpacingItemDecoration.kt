/*
 * Spaces the items of a linear RecyclerView by one pixel value, read once from the Builder
 * together with the direction and a reverse flag. getItemOffsets classifies each child as first,
 * last or middle by adapter position and sets only the offsets on the main axis. Vertical lists
 * put the gap above each item, while horizontal lists split it half and half between neighbours.
 * Reverse also pads the outer ends.
 */
package com.liulishuo.kion.teacher.utils.a

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class LinearSpacingItemDecoration private constructor(builder: Builder) : RecyclerView.ItemDecoration() {

    /**
     * 间隔, 单位是像素
     */
    private val spacing: Int
    /**
     * 是否反向
     */
    private val reverse: Boolean
    /**
     * 是否竖直
     */
    private val isVertical: Boolean

    init {
        spacing = builder.spacing
        reverse = builder.reverse
        // Orientation defaults to 0, which does not equal VERTICAL, so a vertical list must set it
        // explicitly.
        isVertical = builder.orientation == OrientationHelper.VERTICAL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        //这项位置
        val childPosition = parent.getChildAdapterPosition(view)
        val isFirst = childPosition == 0
        // Without an adapter the last index counts as 0, so position 0 is then both first and
        // last.
        val isLast = childPosition == (parent.adapter?.let { it.itemCount - 1 } ?: 0)
        if (isFirst) {
            if (isVertical) {
                outRect.top = if (reverse) spacing else 0
                outRect.bottom = if (isLast && reverse) spacing else 0
            } else {
                outRect.left = if (reverse) spacing else 0
                // This half gap meets the next item's left half; for example, a spacing of 20
                // gives 10 + 10 between neighbours.
                outRect.right = spacing / 2
            }
        } else if (isLast) {
            if (isVertical) {
                // Every item after the first is pushed down by the full gap, so no gap sits above
                // the first item.
                outRect.top = spacing
                outRect.bottom = if (reverse) spacing else 0
            } else {
                outRect.left = spacing / 2
                outRect.right = if (reverse) spacing else 0
            }
        } else {
            if (isVertical) {
                outRect.top = spacing
                outRect.bottom = 0
            } else {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
        }
    }

    class Builder {
        /**
         * 是否反向
         */
        var reverse: Boolean = false

        /**
         * 间隔, 单位是像素
         */
        var spacing: Int = 0

        /**
         * 方向
         */
        var orientation: Int = 0

        fun withReverse(reverse: Boolean): Builder {
            this.reverse = reverse
            return this
        }

        fun withSpacing(spacing: Int): Builder {
            this.spacing = spacing
            return this
        }

        fun withOrientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun build(): LinearSpacingItemDecoration {
            return LinearSpacingItemDecoration(this)
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
