package com.kf5.sdk.im.ui;

/**
 * Scrolls the chat list to its last row (the footer).
 */
class ScrollToBottomTask implements Runnable {
    final BaseChatActivity activity;

    ScrollToBottomTask(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.chatListView.setSelection(activity.chatListView.getCount() - 1);
    }
}
