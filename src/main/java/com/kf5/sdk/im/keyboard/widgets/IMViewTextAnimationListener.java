/*
 * Finishes the switch from text to voice input on an IMView. When the animation starts, the switch
 * button shows the text icon. When it ends, the text row is hidden, the voice row is shown and any
 * reset listener is notified.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.view.animation.Animation;

import com.kf5.sdk.R;

class IMViewTextAnimationListener
    implements android.view.animation.Animation.AnimationListener
{

    final IMView imView;

    IMViewTextAnimationListener(IMView imview)
    {
        imView = imview;
    }

    public void onAnimationEnd(Animation animation)
    {
        // 8 is View.GONE and 0 is View.VISIBLE.
        imView.textLayout.setVisibility(8);
        imView.voiceLayout.setVisibility(0);
        if (imView.onResetListener != null)
        {
            imView.onResetListener.onReset();
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        imView.switchImageView.setImageResource(R.drawable.kf5_chat_by_text);
    }
}
