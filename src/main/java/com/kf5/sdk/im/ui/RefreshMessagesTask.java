package com.kf5.sdk.im.ui;

/**
 * Redraws the chat list after its messages changed and keeps the newest in sight.
 */
class RefreshMessagesTask implements Runnable {
    final BaseChatActivity activity;

    RefreshMessagesTask(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mAdapter.notifyDataSetChanged();
        activity.scrollListToBottom();
    }
}
