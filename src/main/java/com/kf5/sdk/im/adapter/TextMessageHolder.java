package com.kf5.sdk.im.adapter;

import android.view.View;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.MessageType;

/**
 * A text row: avatar, arrow and text, and for the visitor's messages their send state.
 */
class TextMessageHolder extends ArrowMessageHolder {
    private final TextView textView;
    private final ProgressHolder progressHolder;

    TextMessageHolder(ChatMessageAdapter adapter, View view, boolean sent) {
        super(adapter, view);
        textView = view.findViewById(R.id.kf5_message_item_chat_text);
        progressHolder = sent ? new ProgressHolder(adapter, view) : null;
    }

    void bindText(MessageType type) {
        bindAvatar();
        textView.setText(message.getUpload() != null && message.getMessage() == null
                ? message.getUpload().getLocalPath() : message.getMessage());
        if (progressHolder != null) {
            progressHolder.updateStatus(message, type, position);
        }
    }
}
