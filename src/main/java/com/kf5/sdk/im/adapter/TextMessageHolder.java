package com.kf5.sdk.im.adapter;

import android.view.View;
import android.widget.TextView;

import com.kf5.sdk.R;

/**
 * A text row: avatar, arrow and text, and for the visitor's messages their send state.
 */
class TextMessageHolder extends ArrowMessageHolder {
    private final TextView textView;

    TextMessageHolder(ChatMessageAdapter adapter, View view) {
        super(adapter, view);
        textView = view.findViewById(R.id.kf5_message_item_chat_text);
    }

    @Override
    void bindContent() {
        textView.setText(message.getUpload() != null && message.getMessage() == null
                ? message.getUpload().getLocalPath() : message.getMessage());
    }
}
