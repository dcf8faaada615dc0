/*
 * Scrolls the toolbar's horizontal scroll view just far enough to bring the item at position fully
 * into view. An item cut off on the left is aligned to the left edge, an item cut off on the right
 * is scrolled in by the overflow, and an item already visible causes no movement. position must be
 * a valid child index of itemContainer.
 */
package com.kf5.sdk.im.keyboard.widgets;

class ToolBarScrollRunnable
    implements Runnable
{

    final int position;
    final EmoticonsToolBarView toolBarView;

    ToolBarScrollRunnable(EmoticonsToolBarView toolBarView, int position)
    {
        this.toolBarView = toolBarView;
        this.position = position;
    }

    public void run()
    {
        int scrollX = toolBarView.scrollView.getScrollX();
        int itemLeft = toolBarView.itemContainer.getChildAt(position).getLeft();
        // Example: scrollX 300 and item left 120 gives scrollTo(120).
        if (itemLeft < scrollX)
        {
            toolBarView.scrollView.scrollTo(itemLeft, 0);
            return;
        } else
        {
            int itemWidth = toolBarView.itemContainer.getChildAt(position).getWidth();
            int viewWidth = toolBarView.scrollView.getWidth();
            int itemRight = itemLeft + itemWidth;
            int visibleRight = scrollX + viewWidth;
            // Example: scrollX 0, view width 400, item left 350 and width 80 gives a right edge of
            // 430, so the view scrolls by 30.
            if (itemRight > visibleRight)
            {
                // scroll by the hidden part so the item's right edge becomes visible
                toolBarView.scrollView.scrollBy(itemRight - visibleRight, 0);
                return;
            }
        }
    }
}
