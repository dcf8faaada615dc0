/*
 * Reacts only when an animation starts, switching the IMView switch button to the voice icon. End
 * and repeat do nothing, so no row visibility changes here.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.view.animation.Animation;

import com.kf5.sdk.R;

class IMViewVoiceAnimationListener
    implements android.view.animation.Animation.AnimationListener
{

    final IMView imView;

    IMViewVoiceAnimationListener(IMView imview)
    {
        imView = imview;
    }

    public void onAnimationEnd(Animation animation)
    {
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        imView.switchImageView.setImageResource(R.drawable.kf5_chat_by_voice);
    }
}
