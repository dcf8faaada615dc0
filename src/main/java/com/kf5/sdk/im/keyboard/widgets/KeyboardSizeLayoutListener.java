/*
 * Estimates the soft keyboard height on every global layout pass of a SoftKeyboardSizeWatchLayout
 * and tells that layout's listeners when the keyboard appears, changes size or disappears. The
 * height is how far the window's visible bottom edge has risen above the first bottom ever
 * recorded, which is taken as the screen height. All state lives in fields of the watch layout
 * that this listener reads and writes.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import java.util.Iterator;

class KeyboardSizeLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    final SoftKeyboardSizeWatchLayout watchLayout;

    KeyboardSizeLayoutListener(SoftKeyboardSizeWatchLayout softkeyboardsizewatchlayout)
    {
        watchLayout = softkeyboardsizewatchlayout;
    }

    public void onGlobalLayout()
    {
        // The cast requires the watch layout's context to be an Activity.
        Rect rect = new Rect();
        ((Activity)watchLayout.mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The first reading is assumed to be taken with the keyboard closed. For example, bottom
        // 1920 is stored, and a later bottom of 1100 gives a keyboard height of 820.
        if (watchLayout.mScreenHeight == 0)
        {
            watchLayout.mScreenHeight = rect.bottom;
        }
        watchLayout.keyboardHeight = watchLayout.mScreenHeight - rect.bottom;
        // A last height of -1 means there is no earlier reading, so nothing is reported. Unchanged
        // heights are also skipped. A resize from 820 to 900 reports shown again with 900.
        if (watchLayout.lastKeyboardHeight != -1 && watchLayout.keyboardHeight != watchLayout.lastKeyboardHeight)
        {
            if (watchLayout.keyboardHeight > 0)
            {
                watchLayout.keyboardShown = true;
                if (watchLayout.listeners != null)
                {
                    for (Iterator iterator1 = watchLayout.listeners.iterator(); iterator1.hasNext();)
                    {
                        SoftKeyboardSizeWatchLayout.OnSoftKeyboardListener onsoftkeyboardlistener1 = (SoftKeyboardSizeWatchLayout.OnSoftKeyboardListener)iterator1.next();
                        onsoftkeyboardlistener1.onSoftKeyboardShown(watchLayout.keyboardHeight);
                    }

                }
            } else
            {
                watchLayout.keyboardShown = false;
                if (watchLayout.listeners != null)
                {
                    for (Iterator iterator = watchLayout.listeners.iterator(); iterator.hasNext();)
                    {
                        SoftKeyboardSizeWatchLayout.OnSoftKeyboardListener onsoftkeyboardlistener = (SoftKeyboardSizeWatchLayout.OnSoftKeyboardListener)iterator.next();
                        onsoftkeyboardlistener.onSoftKeyboardHidden();
                    }

                }
            }
        }
        // The height is recorded on every pass, reported or not, so the next pass compares against
        // the latest value.
        watchLayout.lastKeyboardHeight = watchLayout.keyboardHeight;
    }
}
