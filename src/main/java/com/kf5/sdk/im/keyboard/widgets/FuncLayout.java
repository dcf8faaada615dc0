/*
 * Frame panel that holds function views and a list of change listeners. toggle flips its
 * visibility and, only when that leaves it visible, calls each listener with page 0; hide sets it
 * to GONE without notifying anyone.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel under the input row (e.g. camera / album); its listeners hear when it opens.
 */
public class FuncLayout extends FrameLayout {
    public interface OnFuncChangeListener {
        void onKeyboardPageChanged(int curPoint);
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice on each open.
     */
    private final List<OnFuncChangeListener> listeners = new ArrayList<>();

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFuncListener(OnFuncChangeListener listener) {
        listeners.add(listener);
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        // Visibility is checked after the flip, so only the opening toggle notifies the listeners.
        if (getVisibility() == VISIBLE) {
            for (OnFuncChangeListener listener : listeners) {
                listener.onKeyboardPageChanged(0);
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void addFuncView(View view) {
        addView(view);
    }
}
