package com.kf5.sdk.im.ui;

import com.kf5.sdk.im.keyboard.widgets.EmoticonsEditText;

/**
 * When the input grows or shrinks, the list is scrolled so the newest message stays in sight.
 */
class ChatEditSizeChangedListener implements EmoticonsEditText.OnSizeChangedListener {
    final BaseChatActivity activity;

    ChatEditSizeChangedListener(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        activity.scrollListToBottom();
    }
}
