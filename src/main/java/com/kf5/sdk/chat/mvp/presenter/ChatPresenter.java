/*
 * Forwards each connection action of the chat screen unchanged to the ConnectionControllerImpl
 * passed in, and reads stored history straight from ChatDataManager. Voice and video messages both
 * go through the controller's sendAttachment, so they differ only in the IMMessage the caller
 * builds. History pages from the end: getHistoryOffset gives the start of the newest page, and
 * loadHistoryMessages returns up to HISTORY_PAGE rows from any offset.
 */
package com.kf5.sdk.chat.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.connection.ConnectionControllerImpl;
import com.kf5.sdk.im.entity.IMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Presenter of the chat screen: the connection actions and the local history, which is read in pages
 * of HISTORY_PAGE messages.
 */
public class ChatPresenter {
    public static final int HISTORY_PAGE = 18;
    private final ConnectionControllerImpl controller;
    private final Context context;

    public ChatPresenter(Context context, ConnectionControllerImpl controller) {
        this.context = context;
        this.controller = controller;
    }

    public void setConnectionArgs(Bundle args) {
        controller.restoreState(args);
    }

    public void connect() {
        controller.connect();
    }

    public boolean isConnected() {
        return controller.isConnected();
    }

    public void disconnect() {
        controller.disconnect();
    }

    public void release() {
        controller.stopChat();
    }

    public void initUser() {
        controller.initUser();
    }

    public void setCustomContent(JSONObject custom) {
        controller.setCustomContent(custom);
    }

    public void syncMessages() {
        controller.syncMessages();
    }

    public void requestAgent(String fields, int type) {
        controller.requestAgent(fields, type);
    }

    public void assignAgent(int id) {
        controller.assignAgent(id);
    }

    public void rating(int rating) {
        controller.rating(rating);
    }

    public void sendTextMessage(IMMessage message) {
        controller.sendTextMessage(message);
    }

    public void sendQueueMessage(IMMessage message, JSONObject params) {
        controller.sendQueueMessage(message, params);
    }

    public void sendAIMessage(IMMessage message, JSONArray params, JSONArray extras) {
        controller.sendAIMessage(message, params, extras);
    }

    public void sendRobotMessage(IMMessage message, int faqId, boolean solved) {
        controller.sendRobotMessage(message, faqId, solved);
    }

    public void sendVoiceMessage(IMMessage message, File file) {
        controller.sendAttachment(message, file);
    }

    public void sendVideoMessage(IMMessage message, File file) {
        controller.sendAttachment(message, file);
    }

    /** Leaving a message ends the wait for an agent. */
    public void leaveMessage() {
        // Only a live connection is closed; when isConnected is false nothing is sent to the
        // service.
        if (isConnected()) {
            disconnect();
        }
    }

    /** Where the newest page of the stored history starts. */
    public long getHistoryOffset() {
        // With 50 stored messages the offset is 50 - 18 = 32, and loadHistoryMessages(32) returns
        // the 18 rows from 32 to 49; with 10 stored, 10 - 18 is negative and max clamps it to 0,
        // so the whole history is one page.
        return Math.max(0, ChatDataManager.countMessages(context) - HISTORY_PAGE);
    }

    public List<IMMessage> loadHistoryMessages(long offset) {
        // The offset counts rows in storage order, oldest first, so a smaller offset reaches older
        // messages.
        return ChatDataManager.queryMessages(context, offset, HISTORY_PAGE);
    }
}
