/*
 * Text view that shows the current emoticon page as a one-based position over the page count.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows which emoticon page is showing, as "page / pages".
 */
public class EmoticonsIndicatorView extends TextView {
    /**
     * Stays 1 until updatePages sets a count.
     */
    private int pageCount = 1;

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updatePages(int pageCount, int index, Object pageSetEntity) {
        this.pageCount = pageCount;
        selectPage(index, pageSetEntity);
    }

    public void selectPage(int index, Object pageSetEntity) {
        // Index 0 with 3 pages shows "1 / 3".
        setText((index + 1) + " / " + pageCount);
    }
}
