package com.kf5.sdk.im.adapter;

import android.view.View;

import com.kf5.sdk.R;
import com.kf5.sdk.im.adapter.audio.AudioPlayer;

/**
 * A voice row: a tap plays the message, from its local file, else its url (AudioPlayer, one message at a time).
 */
class VoiceMessageHolder extends ArrowMessageHolder {
    VoiceMessageHolder(ChatMessageAdapter adapter, View view) {
        super(adapter, view);
        view.findViewById(R.id.kf5_message_item_chat_voice)
                .setOnClickListener(v -> AudioPlayer.getInstance().play(message.getUpload().getSource()));
    }
}
