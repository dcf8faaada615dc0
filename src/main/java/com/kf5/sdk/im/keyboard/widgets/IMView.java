/*
 * Builds the chat input row and keeps it in step with what is typed. After inflation,
 * onFinishInflate finds the child views and attaches a text watcher, a touch listener and the
 * switch button's click handler. Each handler gets a reference to this view. onInputTextChanged
 * lets one of the send and function-panel buttons show at a time. The switch click plays a short
 * animation on whichever of the text or voice layouts is visible.
 */
package com.kf5.sdk.im.keyboard.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kf5.sdk.R;

/**
 * Input row of the agent chat: text or voice (switched by switchImageView), the function panel
 * button, and send, shown while there is text.
 */
public class IMView extends LinearLayout {
    public interface OnResetListener {
        void onReset();
    }

    /**
     * These fields are package-private, so classes in this package, such as the listeners given
     * this view, can reach them; they stay null until onFinishInflate runs.
     */
    View textLayout;
    View voiceLayout;
    ImageView switchImageView;
    EmoticonsEditText inputEditText;
    OnResetListener onResetListener;
    private View sendButton;
    private View appsButton;

    public IMView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textLayout = findViewById(R.id.kf5_text_layout);
        voiceLayout = findViewById(R.id.kf5_voice_layout);
        switchImageView = findViewById(R.id.kf5_btn_switch);
        inputEditText = findViewById(R.id.kf5_et_chat);
        sendButton = findViewById(R.id.kf5_btn_send);
        appsButton = findViewById(R.id.kf5_btn_apps);
        inputEditText.addTextChangedListener(new IMViewTextWatcher(this));
        inputEditText.setOnTouchListener(new IMViewTouchListener(this));
        // The animation listener is picked from the current state: a visible text layout means
        // switching to voice and animating the text layout, otherwise the voice layout is
        // animated.
        switchImageView.setOnClickListener(v -> {
            // Going from 1 to 1 keeps full opacity, so for its 100 ms the animation changes
            // nothing on screen and only drives its listener.
            Animation animation = new AlphaAnimation(1f, 1f);
            animation.setDuration(100);
            boolean toVoice = textLayout.getVisibility() == VISIBLE;
            animation.setAnimationListener(toVoice ? new IMViewTextAnimationListener(this)
                    : new IMViewVoiceSwitchAnimationListener(this));
            (toVoice ? textLayout : voiceLayout).startAnimation(animation);
        });
        // Sets the buttons for text already present at inflation; with an empty field the apps
        // button shows and send stays gone.
        onInputTextChanged(inputEditText.getText());
    }

    void onInputTextChanged(Editable text) {
        boolean hasText = !TextUtils.isEmpty(text);
        sendButton.setVisibility(hasText ? VISIBLE : GONE);
        appsButton.setVisibility(hasText ? GONE : VISIBLE);
    }
}
