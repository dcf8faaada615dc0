/*
 * On any touch, makes the QueueView input field focusable again if it lacks focus. It returns
 * false so the touch still goes on to normal handling.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.view.MotionEvent;
import android.view.View;

class QueueViewTouchListener
    implements android.view.View.OnTouchListener
{

    final QueueView queueView;

    QueueViewTouchListener(QueueView queueview)
    {
        queueView = queueview;
    }

    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if (!queueView.queueEditText.isFocused())
        {
            queueView.queueEditText.setFocusable(true);
            queueView.queueEditText.setFocusableInTouchMode(true);
        }
        return false;
    }
}
