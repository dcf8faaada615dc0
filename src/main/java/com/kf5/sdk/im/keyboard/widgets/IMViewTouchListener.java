/*
 * On any touch, makes the IMView input field focusable again if it lacks focus. It returns false
 * so the touch still goes on to the view's normal handling.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.view.MotionEvent;
import android.view.View;

class IMViewTouchListener
    implements android.view.View.OnTouchListener
{

    final IMView imView;

    IMViewTouchListener(IMView imview)
    {
        imView = imview;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (!imView.inputEditText.isFocused())
        {
            imView.inputEditText.setFocusable(true);
            imView.inputEditText.setFocusableInTouchMode(true);
        }
        return false;
    }
}
