/*
 * Horizontally scrolling row of tabs, one per emoticon set, built in code inside a scroll view.
 * addToolItem appends a tab and records the set's uuid at the same index. setToolBtnSelect uses
 * that index to find the tab for a uuid, mark it selected and scroll to it.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kf5.sdk.im.keyboard.data.PageSetEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of the emoticon sets; the selected one is scrolled into sight.
 */
public class EmoticonsToolBarView extends LinearLayout {
    public interface OnToolBarItemClickListener {
        void showPageSet(PageSetEntity pageSetEntity);
    }

    OnToolBarItemClickListener itemClickListener;
    final HorizontalScrollView scrollView;
    final LinearLayout itemContainer;
    /**
     * Parallel to the children of itemContainer; addToolItem is the only place that adds to either
     * one.
     */
    private final List<String> uuids = new ArrayList<>();

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollView = new HorizontalScrollView(context);
        itemContainer = new LinearLayout(context);
        scrollView.addView(itemContainer);
        addView(scrollView);
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        itemClickListener = listener;
    }

    public void addToolItem(PageSetEntity pageSetEntity) {
        TextView item = new TextView(getContext());
        item.setText(pageSetEntity.getIconText());
        item.setOnClickListener(new ToolBarItemClickListener(this, pageSetEntity));
        itemContainer.addView(item);
        uuids.add(pageSetEntity.getUuid());
    }

    public void setToolBtnSelect(String uuid) {
        // indexOf returns the first match; an unknown uuid gives -1, which deselects every tab and
        // skips the scroll.
        int position = uuids.indexOf(uuid);
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setSelected(i == position);
        }
        if (position >= 0) {
            // Posted so the scroll runs on the scroll view's message queue after any pending
            // layout.
            scrollView.post(new ToolBarScrollRunnable(this, position));
        }
    }
}
