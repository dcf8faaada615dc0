package com.kf5.sdk.im.ui;

import com.kf5.sdk.system.widget.MessageBox;

/**
 * "Leave a message" in the no-agent dialog opens the feedback form.
 */
class LeaveMessageClickListener implements MessageBox.OnButtonClickListener {
    final BaseChatActivity activity;

    LeaveMessageClickListener(BaseChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(MessageBox messageBox) {
        messageBox.dismiss();
        activity.openFeedBack();
    }
}
