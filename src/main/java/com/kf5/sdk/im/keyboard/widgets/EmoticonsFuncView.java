/*
 * Seven-column grid that shows one emoticon set at a time. setAdapter keeps the EmoticonsAdapter
 * and shows its first set. setCurrentPageSet replaces the grid's list adapter and reports the set
 * to the indicator listener. A tap passes the tapped string to the adapter's click listener.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.kf5.sdk.im.keyboard.adapter.EmoticonsAdapter;
import com.kf5.sdk.im.keyboard.data.PageSetEntity;

/**
 * Grid of the current emoticon set; a tap hands the emoticon to the adapter's listener.
 */
public class EmoticonsFuncView extends GridView {
    public interface OnIndicatorListener {
        void selectIndicatorPage(int currentPage, PageSetEntity pageSetEntity);

        void selectToolBarItem(PageSetEntity pageSetEntity);

        void updateIndicator(int pageCount, int index, PageSetEntity pageSetEntity);
    }

    private OnIndicatorListener indicatorListener;
    private EmoticonsAdapter emoticonsAdapter;

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        // The listener reads emoticonsAdapter when the tap happens, so a grid item can only be
        // tapped after an EmoticonsAdapter has been set.
        setOnItemClickListener((parent, view, position, id) ->
                emoticonsAdapter.clickListener.onEmoticonClick((String) parent.getItemAtPosition(position)));
    }

    public void setOnIndicatorListener(OnIndicatorListener listener) {
        indicatorListener = listener;
    }

    /**
     * This overload takes an EmoticonsAdapter; GridView's own setAdapter(ListAdapter) is the one
     * used in setCurrentPageSet. A null adapter or an empty set list leaves the grid's items as
     * they are.
     */
    public void setAdapter(EmoticonsAdapter adapter) {
        emoticonsAdapter = adapter;
        if (adapter != null && !adapter.getPageSetEntityList().isEmpty()) {
            setCurrentPageSet(adapter.getPageSetEntityList().get(0));
        }
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        // Each emoticon string is one grid cell, drawn with a stock one-line item layout.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, pageSetEntity.getEmoticons()));
        // This is -1 when the set is not in the adapter's list.
        int index = emoticonsAdapter.getPageSetEntityList().indexOf(pageSetEntity);
        // Listeners hear, in this order, the toolbar tab, then the set count and index, then the
        // selected page.
        if (indicatorListener != null) {
            indicatorListener.selectToolBarItem(pageSetEntity);
            indicatorListener.updateIndicator(emoticonsAdapter.getPageSetEntityList().size(), index, pageSetEntity);
            indicatorListener.selectIndicatorPage(index, pageSetEntity);
        }
    }
}
