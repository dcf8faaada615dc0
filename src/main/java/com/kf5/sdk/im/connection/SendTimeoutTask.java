/*
 * Timer task that marks a pending message as failed when its send time runs out, both in memory
 * and in local storage.
 */
package com.kf5.sdk.im.connection;

import com.kf5.sdk.chat.data.ImDataHelper;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Status;

import java.util.TimerTask;

class SendTimeoutTask extends TimerTask {
    final ConnectionControllerImpl controller;
    final IMMessage message;

    SendTimeoutTask(ConnectionControllerImpl controller, IMMessage message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void run() {
        this.message.setStatus(Status.FAILED);
        this.controller.getView().scrollToBottom();
        // The stored record is found by the message's timestamp, so that timestamp must not change
        // between sending and this timeout.
        ImDataHelper.updateMessageStatus(controller.getView().getContext(), Status.FAILED, this.message.getTimeStamp());
    }
}
