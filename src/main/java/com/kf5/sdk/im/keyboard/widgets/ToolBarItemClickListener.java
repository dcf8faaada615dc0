/*
 * Click handler for one toolbar item, bound to that item's page set. A click asks the toolbar's
 * item listener to show the page set, and then reports the click to the view event tracker.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.view.View;

import com.kf5.sdk.im.keyboard.data.PageSetEntity;
import com.liulishuo.thanos.user.behavior.ViewEventTracker;

class ToolBarItemClickListener implements View.OnClickListener
{

    final EmoticonsToolBarView toolBarView;
    final PageSetEntity pageSetEntity;

    ToolBarItemClickListener(EmoticonsToolBarView emoticonstoolbarview, PageSetEntity pagesetentity)
    {
        toolBarView = emoticonstoolbarview;
        pageSetEntity = pagesetentity;
    }

    public void onClick(View view)
    {
        // The listener is read at click time, so one set after the item was created is still used.
        // If either the listener or the page set is null, nothing is shown, but the click is still
        // reported.
        EmoticonsToolBarView.OnToolBarItemClickListener listener = toolBarView.itemClickListener;
        if (listener != null && pageSetEntity != null)
        {
            listener.showPageSet(pageSetEntity);
        }
        ViewEventTracker.INSTANCE.reportViewClick(view);
    }
}
