package com.kf5.sdk.im.ui;

import com.kf5.sdk.core.listener.ListenerManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Keeps the chat state from the pushed payloads: STATE_QUEUE while a queue position comes, STATE_AGENT
 * once an agent is assigned; the agent's request for a rating opens the rating dialog.
 */
class ChatStateListener implements ListenerManager.PayloadListener {
    static final int STATE_QUEUE = 1;
    static final int STATE_AGENT = 2;
    final WeakReference<BaseChatActivity> screen;

    ChatStateListener(BaseChatActivity activity) {
        this.screen = new WeakReference<>(activity);
    }

    /** A closed screen's listener removes itself. */
    @Override
    public void onPayload(JSONObject payload) {
        BaseChatActivity activity = screen.get();
        if (activity == null || activity.isFinishing()) {
            ListenerManager.getInstance().removeListener(this);
            return;
        }
        JSONObject value = payload.optJSONObject("value");
        if (value == null) {
            return;
        }
        if (value.has("agent")) {
            activity.chatState = STATE_AGENT;
        } else if (value.has("queue_update")) {
            activity.chatState = STATE_QUEUE;
        } else if (value.has("rating")) {
            activity.showRating(value.optInt("rating"));
        }
    }
}
