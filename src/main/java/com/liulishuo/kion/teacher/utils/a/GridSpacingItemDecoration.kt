/*
 * Spaces RecyclerView grid cells so that every column keeps the same width, whatever span each
 * item covers. The gaps are fixed when the Builder builds the decoration. getItemOffsets then
 * reads each child's span index, span size and row from the GridLayoutManager's SpanSizeLookup and
 * splits the horizontal gap across the columns. With reverse set, the outer edges get spacing too.
 */
package com.liulishuo.kion.teacher.utils.a

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration private constructor(builder: Builder) : RecyclerView.ItemDecoration() {

    /**
     * Cached from the parent on the first getItemOffsets call, so a layout manager swapped in
     * later is not picked up.
     */
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * 是否反向
     */
    private val reverse: Boolean
    /**
     * 水平间隔, 单位是像素
     */
    private var horizontalSpacing: Int = 0
    /**
     * 竖直间隔, 单位是像素
     */
    private var verticalSpacing: Int = 0

    init {
        val spacing = builder.spacing
        // A nonzero shared spacing wins over the separate horizontal and vertical values.
        if (spacing != 0) {
            horizontalSpacing = spacing
            verticalSpacing = spacing
        } else {
            horizontalSpacing = builder.horizontalSpacing
            verticalSpacing = builder.verticalSpacing
        }
        reverse = builder.reverse
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (gridLayoutManager == null) {
            // The parent must use a GridLayoutManager; any other manager makes this cast throw
            // ClassCastException.
            gridLayoutManager = parent.layoutManager as GridLayoutManager

        }
        val manager = gridLayoutManager!!
        //跨度数, 宫格列数
        val spanCount = manager.spanCount
        val childPosition = parent.getChildAdapterPosition(view)
        //这项移动跨度大小
        val spanSize = manager.spanSizeLookup.getSpanSize(childPosition)
        //移动跨度列数
        val spanIndex = manager.spanSizeLookup.getSpanIndex(childPosition, spanCount)
        val itemCount = parent.adapter?.itemCount?:0
        //判断是否是最后一行
        val isLastRow = if (spanSize == 1) {
            // Adds the columns left in this row to the position; going past the last index means
            // no later row exists. For example, with 7 items and 3 columns, position 6 at span
            // index 0 gives 9, which is greater than 6, so it is in the last row.
            childPosition + spanCount - spanIndex > itemCount - 1
        } else {
            childPosition + (spanCount - spanIndex) / spanSize > itemCount - 1
        }
        //判断是否是第一行
        val isFirstRow = manager.spanSizeLookup.getSpanGroupIndex(childPosition, spanCount) == 0

        if (reverse) {
            // Outer edges are included here: with 3 columns and 30 px, span indices 0, 1 and 2 get
            // left/right offsets of 30/10, 20/20 and 10/30, each summing to 40.
            outRect.left = horizontalSpacing - spanIndex * horizontalSpacing / spanCount
            outRect.right = (spanIndex + spanSize) * horizontalSpacing / spanCount
            outRect.top = verticalSpacing
            outRect.bottom = if (isLastRow) verticalSpacing else 0
        } else {
            // Only inner gaps are added here: with 3 columns and 30 px, indices 0, 1 and 2 get
            // left/right offsets of 0/20, 10/10 and 20/0, so each cell loses 20 px and the widths
            // match.
            outRect.left = spanIndex * horizontalSpacing / spanCount
            outRect.right = horizontalSpacing - (spanIndex + spanSize) * horizontalSpacing / spanCount
            outRect.top = if (isFirstRow) 0 else verticalSpacing
        }
    }

    /**
     * Holds mutable settings that the decoration's constructor reads once; each with* setter
     * returns this for chaining.
     */
    class Builder {
        /**
         * 是否反向
         */
        var reverse: Boolean = false

        /**
         * 水平间隔, 单位是像素
         */
        var horizontalSpacing: Int = 0

        /**
         * 竖直间隔, 单位是像素
         */
        var verticalSpacing: Int = 0

        /**
         * 间隔, 单位是像素
         */
        var spacing: Int = 0

        fun withReverse(reverse: Boolean): Builder {
            this.reverse = reverse
            return this
        }

        fun withHorizontalSpacing(horizontalSpacing: Int): Builder {
            this.horizontalSpacing = horizontalSpacing
            return this
        }

        fun withSpacing(spacing: Int): Builder {
            this.spacing = spacing
            return this
        }

        fun withVerticalSpacing(verticalSpacing: Int): Builder {
            this.verticalSpacing = verticalSpacing
            return this
        }

        fun build(): GridSpacingItemDecoration {
            return GridSpacingItemDecoration(this)
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
