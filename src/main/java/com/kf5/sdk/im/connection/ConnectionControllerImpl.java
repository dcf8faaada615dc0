/*
 * Bridges the chat screen and MessageService: the constructor binds the service, and actions then
 * go through the remote MessageManager, which nothing in this class assigns and which stays null
 * until set from outside. Each action is wrapped by send as {"path", "value"} and subscribed with
 * a callback object for its result. Outgoing messages are stored first and given a timeout task
 * keyed by their local timestamp; handleSendResult or notifySendFailure later records the outcome.
 * Incoming payloads reach the ListenerManager listeners, and pushed messages are stored and shown
 * when new.
 */
package com.kf5.sdk.im.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.kf5.im.aidl.ConnectionCallBack;
import com.kf5.im.aidl.IPCCallBack;
import com.kf5.im.aidl.MessageManager;
import com.kf5.sdk.chat.data.ImDataHelper;
import com.kf5.sdk.core.listener.ListenerManager;
import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.Agent;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Status;
import com.kf5.sdk.im.presenter.upload.FileUploadUseCase;
import com.kf5.sdk.im.presenter.upload.UploadUseCaseFactory;
import com.kf5.sdk.im.service.MessageService;
import com.kf5.sdk.im.view.ChatView;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.utils.LogUtils;
import com.kf5.sdk.system.utils.MessageParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat screen's side of the connection: binds MessageService, sends each action as a
 * {"path", "value"} JSON to it with the callback that handles its result, and turns pushed payloads
 * into messages and agent updates for the view. A message not confirmed within SEND_TIMEOUT_MS
 * fails.
 */
public class ConnectionControllerImpl implements ConnectionController {
    static final long SEND_TIMEOUT_MS = 30000;

    MessageManager messageManager;
    final ConnectionCallBack connectionCallBack = new ConnectionStateCallback(this);
    boolean reconnecting;
    private final ChatView view;
    private final Context context;
    private final MessageServiceConnection serviceConnection = new MessageServiceConnection(this);
    private final Timer timer = new Timer(true);
    /**
     * Pending send timeouts keyed by message timestamp, touched from the timer thread and from
     * result callbacks, hence concurrent; each timestamp holds one task, so timestamps must differ
     * between messages in flight.
     */
    private final Map<Long, TimerTask> timeouts = new ConcurrentHashMap<>();
    private Bundle connectionArgs;
    /**
     * Only set when bindService succeeded, so stopChat unbinds only what was bound.
     */
    private boolean bound;

    public ConnectionControllerImpl(ChatView view) {
        this.view = view;
        this.context = view.getContext();
        startChat();
    }

    ChatView getView() {
        return view;
    }

    @Override
    public boolean isConnected() {
        try {
            // A null manager or a failed remote call both count as disconnected.
            return messageManager != null && messageManager.isConnected();
        } catch (RemoteException e) {
            return false;
        }
    }

    /** Keeps the arguments (query, url) the next connect sends. */
    @Override
    public void restoreState(Bundle args) {
        connectionArgs = args;
    }

    @Override
    public void connect() {
        try {
            // The stored arguments go to the service before connect; messageManager is used
            // without a null check, so this needs the service to be bound.
            messageManager.sendBundle(connectionArgs);
            messageManager.connect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnect() {
        try {
            messageManager.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Binds the message service; once bound, the view is told to connect. */
    @Override
    public void startChat() {
        bound = context.bindService(new Intent(context, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void stopChat() {
        // Cancelling the timer drops pending timeouts; after this, scheduling in sending() throws
        // IllegalStateException, so no message may be sent after stopChat.
        timer.cancel();
        try {
            if (messageManager != null) {
                messageManager.unregisterConnectionCallBack(connectionCallBack);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (bound) {
            bound = false;
            context.unbindService(serviceConnection);
        }
    }

    private void send(String path, JSONObject value, IPCCallBack callback) {
        try {
            String action = new JSONObject().put("path", path).put("value", value).toString();
            if (messageManager == null) {
                // Without a manager the callback gets code -1 and an error JSON at once, on the
                // caller's thread, and nothing is queued.
                callback.onResult(-1, new JSONObject().put("error", -1).put("message", "not connected").toString());
                return;
            }
            messageManager.subscribe(action, callback);
        } catch (JSONException | RemoteException e) {
            // A failure to build the JSON or a remote failure is only logged; the callback is then
            // never called.
            e.printStackTrace();
        }
    }

    private static JSONObject value(Object... pairs) {
        JSONObject value = new JSONObject();
        try {
            // Pairs alternate key and value, so the count must be even and each key a String;
            // value("id", 7) gives {"id":7}. A null value leaves its key out, as JSONObject.put
            // removes it.
            for (int i = 0; i < pairs.length; i += 2) {
                value.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return value;
    }

    /** Stores a message being sent and fails it if no result comes in time. */
    private JSONObject sending(IMMessage message) {
        // The row exists before any result arrives, so the update by timestamp in handleSendResult
        // finds it.
        ChatDataManager.insertMessage(context, message);
        SendTimeoutTask task = new SendTimeoutTask(this, message);
        timeouts.put(message.getTimeStamp(), task);
        // The task fires after 30000 ms unless handleSendResult removes and cancels it first.
        timer.schedule(task, SEND_TIMEOUT_MS);
        return value("message", message.getMessage(), "timestamp", message.getTimeStamp());
    }

    public void initUser() {
        send("chat.init", new JSONObject(), new InitUserStatusCallback(this));
    }

    public void setCustomContent(JSONObject custom) {
        send("chat.custom", value("custom", custom), new CustomContentCallback(this, custom.toString()));
    }

    public void syncMessages() {
        send("chat.sync", new JSONObject(), new SyncMessageStatusCallback(this));
    }

    public void requestAgent(String fields, int type) {
        send("chat.request_agent", value("fields", fields, "type", type), new ServerMessageCallback(this));
    }

    public void assignAgent(int id) {
        send("chat.assign", value("id", id), new DispatchCallback(this));
    }

    public void rating(int rating) {
        send("chat.rating", value("rating", rating), new RatingCallback(this));
    }

    public void sendTextMessage(IMMessage message) {
        send("chat.msg", sending(message), new OriginalTextCallback(this, message));
    }

    public void sendQueueMessage(IMMessage message, JSONObject params) {
        JSONObject value = sending(message);
        // The queue params' keys are added to the message's and override any with the same name.
        send("chat.queue_msg", merge(value, params), new TempMessageCallback(this, message, false));
    }

    public void sendAIMessage(IMMessage message, JSONArray params, JSONArray extras) {
        JSONObject value = sending(message);
        send("chat.ai_send", merge(value, value("params", params, "extras", extras)), new RobotSegmentCallback(this, message));
    }

    public void sendRobotMessage(IMMessage message, int faqId, boolean solved) {
        JSONObject value = merge(sending(message), value("faq_id", faqId, "solved", solved));
        // The callback gets the full merged value as text, faq_id and solved included.
        send("chat.ai_send", value, new RobotMessageCallback(this, value.toString(), message));
    }

    /** Uploads the attachment first; UploadCallback then sends the message with the upload's token. */
    public void sendAttachment(IMMessage message, File file) {
        // Stored but not given a timeout, so a later handleSendResult for it finds no task to
        // cancel.
        ChatDataManager.insertMessage(context, message);
        FileUploadUseCase useCase = UploadUseCaseFactory.create();
        useCase.setCallback(new UploadCallback(this, false, file, message));
        useCase.setRequest(new FileUploadUseCase.UploadParams(Collections.singletonList(file)));
        useCase.run();
    }

    void sendAttachmentMessage(IMMessage message, String token) {
        // Sends the url currently on the message's Upload with the token; unlike text sends, no
        // message text is included.
        JSONObject value = value("token", token, "url", message.getUpload().getUrl(), "timestamp", message.getTimeStamp());
        send("chat.upload", value, new LegacySendCallback(this, message));
    }

    private static JSONObject merge(JSONObject value, JSONObject extra) {
        try {
            JSONArray names = extra.names();
            // names() is null for an empty object, which the loop check treats as nothing to copy.
            for (int i = 0; names != null && i < names.length(); i++) {
                value.put(names.getString(i), extra.get(names.getString(i)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return value;
    }

    /** Result of a send: code 0 confirms the message with the server's id and time. */
    void handleSendResult(IMMessage message, int code, String result) {
        TimerTask timeout = timeouts.remove(message.getTimeStamp());
        if (timeout != null) {
            timeout.cancel();
        }
        JSONObject reply = JsonUtils.toJsonObject(result);
        // The confirmed message sits under "message" in the reply; a reply that is no JSON or
        // lacks it still settles the status.
        JSONObject sent = reply == null ? null : JsonUtils.getJsonObject(reply, "message");
        if (code == 0) {
            message.setStatus(Status.SUCCESS);
            if (sent != null) {
                // optLong gives 0 when id is missing, and created keeps the local value when
                // absent.
                message.setMessageId(sent.optLong("id"));
                message.setCreated(sent.optLong("created", message.getCreated()));
            }
        } else {
            message.setStatus(Status.FAILED);
        }
        // With reply {"message":{"id":501,"created":1700}} the row for this timestamp gets
        // SUCCESS, id 501 and created 1700, and a later push of id 501 is rejected by
        // insertMessage as a duplicate; with id 0 only the status is written.
        ChatDataManager.updateMessage(context, message.getTimeStamp(), message.getStatus(), message.getMessageId(), message.getCreated());
        view.scrollToBottom();
    }

    void notifySendFailure(List<IMMessage> messages, boolean refresh, int code, String error) {
        for (IMMessage message : messages) {
            message.setStatus(Status.FAILED);
            // Each message is marked failed in memory and in its stored row; refresh only decides
            // whether the view scrolls.
            ImDataHelper.updateMessageStatus(context, Status.FAILED, message.getTimeStamp());
        }
        LogUtils.debug("send failed " + code + " " + error);
        if (refresh) {
            view.scrollToBottom();
        }
    }

    /** A recall makes the chat fetch the list of recalled messages. */
    void handleReceivedPayload(JSONObject payload) {
        // Every listener sees the payload before the revoke check, null payloads included.
        ListenerManager.getInstance().notifyPayload(payload);
        JSONObject value = payload == null ? null : payload.optJSONObject("value");
        if (value != null && value.has("revoke")) {
            send("chat.revoke_list", new JSONObject(), new RevokeListCallback(this));
        }
    }

    /** Stores the messages not stored yet and shows them. */
    void handleMessages(JSONArray array) {
        List<IMMessage> fresh = new ArrayList<>();
        for (IMMessage message : MessageParser.getInstance().parseMessages(array.toString())) {
            // insertMessage returns false for server ids already stored and for visitor echoes
            // matched by timestamp, so only unseen messages reach the view.
            if (ChatDataManager.insertMessage(context, message)) {
                fresh.add(message);
            }
        }
        if (!fresh.isEmpty()) {
            view.appendMessages(fresh);
        }
    }

    void updateAgent(JSONObject json) {
        Agent agent = Agent.fromJson(json);
        // Saved before the view is told, so later getAgent lookups find this agent.
        ChatDataManager.saveAgent(context, agent);
        view.showAgent(agent);
    }
}
