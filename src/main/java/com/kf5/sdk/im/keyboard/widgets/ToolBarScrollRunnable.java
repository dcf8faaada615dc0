package com.kf5.sdk.im.keyboard.widgets;

/**
 * Scrolls the toolbar only as far as needed to bring the item at position fully into view.
 */
class ToolBarScrollRunnable
    implements Runnable
{

    final int position;
    final EmoticonsToolBarView toolBarView;

    ToolBarScrollRunnable(EmoticonsToolBarView emoticonstoolbarview, int i)
    {
        toolBarView = emoticonstoolbarview;
        position = i;
    }

    public void run()
    {
        int i = toolBarView.scrollView.getScrollX();
        // getChildAt returns null for an out-of-range position, which throws here.
        int j = toolBarView.itemContainer.getChildAt(position).getLeft();
        // Item starts left of the viewport: align its left edge with the viewport start.
        if (j < i)
        {
            toolBarView.scrollView.scrollTo(j, 0);
            return;
        } else
        {
            int k = toolBarView.itemContainer.getChildAt(position).getWidth();
            int l = toolBarView.scrollView.getWidth();
            // Example: scrollX 100, view width 300, item left 350 and width 80 give right edge 430
            // against 400, so scroll by 30.
            int i1 = j + k;
            int j1 = i + l;
            if (i1 > j1)
            {
                // scroll by the hidden part so the item's right edge becomes visible
                int k1 = i1 - j1;
                toolBarView.scrollView.scrollBy(k1, 0);
                return;
            }
        }
    }
}
