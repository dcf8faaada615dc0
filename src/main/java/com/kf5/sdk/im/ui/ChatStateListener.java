package com.kf5.sdk.im.ui;

import com.kf5.sdk.core.listener.ListenerManager;

import org.json.JSONObject;

/**
 * Keeps the chat state from the pushed payloads: STATE_QUEUE while a queue position comes, STATE_AGENT
 * once an agent is assigned.
 */
class ChatStateListener implements ListenerManager.PayloadListener {
    static final int STATE_QUEUE = 1;
    static final int STATE_AGENT = 2;
    final BaseChatActivity activity;

    ChatStateListener(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPayload(JSONObject payload) {
        JSONObject value = payload.optJSONObject("value");
        if (value == null) {
            return;
        }
        if (value.has("agent")) {
            activity.chatState = STATE_AGENT;
        } else if (value.has("queue_update")) {
            activity.chatState = STATE_QUEUE;
        }
    }
}
