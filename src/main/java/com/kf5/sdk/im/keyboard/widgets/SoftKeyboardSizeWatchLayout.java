/*
 * Registers a global-layout listener on its own view tree from the constructor and keeps the
 * soft-keyboard listeners it notifies. The state fields are package-private for that listener to
 * use. The listener list is created lazily.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the window's visible frame (KeyboardSizeLayoutListener) and tells its listeners when the
 * soft keyboard shows or hides.
 */
public class SoftKeyboardSizeWatchLayout extends LinearLayout {
    final Context mContext;
    int mScreenHeight;
    int keyboardHeight;
    int lastKeyboardHeight = -1;
    boolean keyboardShown;
    /**
     * Stays null until the first addOnResizeListener, so any reader of the list must handle null;
     * duplicates are kept.
     */
    List<OnSoftKeyboardListener> listeners;

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardShown(int height);

        void onSoftKeyboardHidden();
    }

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Registering here means layout passes are watched from construction on, before any
        // listener is added.
        getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardSizeLayoutListener(this));
    }

    public void addOnResizeListener(OnSoftKeyboardListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }
}
