/*
 * Completes the switch back to text input. On start, the switch button shows the voice icon. On
 * end, the text row is shown, the voice row is hidden and the soft keyboard opens on the input
 * field.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.view.animation.Animation;

import com.kf5.sdk.R;
import com.kf5.sdk.im.keyboard.utils.KeyboardUtils;

class IMViewVoiceSwitchAnimationListener
    implements android.view.animation.Animation.AnimationListener
{

    final IMView imView;

    IMViewVoiceSwitchAnimationListener(IMView imview)
    {
        imView = imview;
    }

    public void onAnimationEnd(Animation animation)
    {
        imView.textLayout.setVisibility(0);
        imView.voiceLayout.setVisibility(8);
        // The keyboard is opened only after the text row is made visible, so the field it targets
        // is on screen.
        KeyboardUtils.openSoftKeyboard(imView.inputEditText);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        imView.switchImageView.setImageResource(R.drawable.kf5_chat_by_voice);
    }
}
