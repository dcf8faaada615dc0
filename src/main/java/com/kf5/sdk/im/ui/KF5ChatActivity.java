package com.kf5.sdk.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kf5.sdk.R;
import com.kf5.sdk.data.db.ChatDataManager;
import com.kf5.sdk.im.entity.Agent;
import com.kf5.sdk.im.entity.AgentFailureType;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.IMMessageBuilder;
import com.kf5.sdk.im.entity.SelectAgentGroupItem;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.widget.MessageBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chat screen. Once connected it sends the host app's user data and logs in; the server's user
 * info decides between the robot (AI row) and the agent chat (IM row); a request for an agent ends
 * with an agent or a place in the queue. The view calls come from the connection's thread and are
 * run on the main thread.
 */
public class KF5ChatActivity extends BaseChatActivity {
    /** A notice that takes the place of a message the agent recalled (same id). */
    static final String TYPE_REVOKED = "chat.revoke";
    static final String[] USER_DATA_KEYS = {"user_id", "app_version", "system_version", "phone_type", "net_type"};

    /** Opens the chat with the host app's user data, which the agent sees. */
    public static void start(Activity activity, String userId, String appVersion, String systemVersion,
                         String phoneType, String netType) {
        Intent intent = new Intent(activity, KF5ChatActivity.class);
        String[] values = {userId, appVersion, systemVersion, phoneType, netType};
        for (int i = 0; i < values.length; i++) {
            intent.putExtra(USER_DATA_KEYS[i], values[i]);
        }
        activity.startActivity(intent);
    }

    private JSONObject userData() {
        JSONObject data = new JSONObject();
        try {
            for (String key : USER_DATA_KEYS) {
                data.put(key, getIntent().getStringExtra(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return data;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** Connected and logged in. */
    @Override
    public void showEmptyState() {
        runOnUiThread(() -> {
            presenter.setCustomContent(userData());
            presenter.initUser();
        });
    }

    @Override
    public void showUserInfo(String userInfo) {
        JSONObject info = JsonUtils.toJsonObject(userInfo);
        if (info == null) {
            return;
        }
        runOnUiThread(() -> {
            robotEnable = info.optBoolean("robot_enable");
            robotName = info.optString("robot_name");
            isInServiceTime = info.optBoolean("in_service_time", true);
            JSONArray groups = info.optJSONArray("agent_groups");
            agentGroupItems.clear();
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                agentGroupItems.add(new SelectAgentGroupItem(group.optInt("id"), group.optString("title"), group.optString("description")));
            }
            hasAgentGroups = !agentGroupItems.isEmpty();
            if (robotEnable && !isAgentChat) {
                isRobotMode = true;
                setTitleContent(TextUtils.isEmpty(robotName) ? getString(R.string.kf5_chat) : robotName);
                keyBoard.showAILayout();
            } else if (!isAgentChat) {
                setTitleContent(getString(R.string.kf5_chat));
                keyBoard.showIMLayout();
            }
            presenter.syncMessages();
        });
    }

    /** Result of asking for an agent: the agent, or the place in the queue. */
    @Override
    public void showErrorCode(int code, String message) {
        JSONObject result = JsonUtils.toJsonObject(message);
        if (code != 0 || result == null) {
            return;
        }
        if (result.has("agent")) {
            showAgent(Agent.fromJson(result.optJSONObject("agent")));
        } else if (result.has("queue")) {
            showTitle(result.optJSONObject("queue").toString());
        }
    }

    @Override
    public void showAgent(Agent agent) {
        runOnUiThread(() -> {
            isAgentChat = true;
            isRobotMode = false;
            setTitleContent(agent.getDisplayName());
            keyBoard.showIMLayout();
            addMessages(IMMessageBuilder.addIMMessageToList(
                    IMMessageBuilder.buildSystemMessage(getString(R.string.kf5_agent_serving, agent.getDisplayName()))));
        });
    }

    /** A place in the queue ({"index": n}, 1 = next). */
    @Override
    public void showTitle(String queue) {
        JSONObject json = JsonUtils.toJsonObject(queue);
        if (json == null) {
            return;
        }
        runOnUiThread(() -> {
            if (isAgentChat) {
                return;
            }
            setTitleContent(getString(R.string.kf5_queue_waiting, json.optInt("index")));
            keyBoard.showQueueLayout();
        });
    }

    /** A recall notice replaces the message it recalls, in the list and in the store. */
    @Override
    public void appendMessages(List<IMMessage> messages) {
        runOnUiThread(() -> {
            List<IMMessage> shown = new ArrayList<>();
            for (IMMessage message : messages) {
                if (TYPE_REVOKED.equals(message.getType()) && !replaceRevoked(message)) {
                    continue;
                }
                shown.add(message);
            }
            addMessages(shown);
        });
    }

    /** Removes the recalled message; false when this notice is shown already. */
    private boolean replaceRevoked(IMMessage notice) {
        for (Iterator<IMMessage> it = messageList.iterator(); it.hasNext(); ) {
            IMMessage message = it.next();
            if (message.getMessageId() == notice.getMessageId()) {
                if (TYPE_REVOKED.equals(message.getType())) {
                    return false;
                }
                it.remove();
            }
        }
        ChatDataManager.deleteMessage(this, notice.getMessageId());
        ChatDataManager.insertMessage(this, notice);
        return true;
    }

    @Override
    public void showHistoryMessages(List<IMMessage> messages) {
        appendMessages(messages);
    }

    @Override
    public void scrollToBottom() {
        refreshMessages();
    }

    @Override
    public void showAgentFailure(AgentFailureType type) {
        runOnUiThread(() -> showFailureDialog(type));
    }

    @Override
    public void hideKeyboard() {
        runOnUiThread(() -> keyBoard.reset());
    }

    @Override
    public void showWarning(String s) {
        runOnUiThread(() -> showToast(s));
    }

    @Override
    public void showError(String s) {
        showWarning(s);
    }

    @Override
    public void onServerError(int error, String msg) {
        showWarning(msg);
    }

    @Override
    public void onLoadError(String msg) {
        showWarning(msg);
    }

    @Override
    public void onEmpty() {
    }

    /** The connection failed or was lost: the title says so until it is back. */
    private void showDisconnected(String reason) {
        runOnUiThread(() -> setTitleContent(getString(R.string.kf5_not_connected)));
    }

    @Override
    public void showContent(String reason) {
        showDisconnected(reason);
    }

    @Override
    public void showImageUrl(String reason) {
        showDisconnected(reason);
    }

    @Override
    public void showNotice(String reason) {
        showDisconnected(reason);
    }

    @Override
    public void showTypingHint(String reason) {
        showDisconnected(reason);
    }

    @Override
    public void showTip(String reason) {
        showDisconnected(reason);
    }

    @Override
    public void showHint(String reason) {
        showDisconnected(reason);
    }

    /** Reconnecting. */
    @Override
    public void showStatus(String status) {
        runOnUiThread(() -> setTitleContent(getString(R.string.kf5_connecting)));
    }

    @Override
    public void showNickname(String status) {
        showStatus(status);
    }

    /** Reconnected: the session starts over. */
    @Override
    public void showAgentName(String status) {
        showEmptyState();
    }

    @Override
    public void showQueueNumber(int waitingCount) {
        if (waitingCount > 0) {
            showTitle("{\"index\":" + waitingCount + "}");
        }
    }

    /** Sync of the history done; a failure leaves the stored history shown. */
    @Override
    public void showProgress(int code) {
    }

    @Override
    public void showAvatar(String avatar) {
    }

    @Override
    public void showTime(String time) {
    }

    /** The agent asks for a rating: satisfied (1) or not (0); the result comes as a system message. */
    @Override
    public void showRating(int satisfactionType) {
        runOnUiThread(() -> new MessageBox(this).setMessage(getString(R.string.kf5_rating_hint))
                .addFirstButton(getString(R.string.kf5_unsatisfied), box -> rate(box, 0))
                .addSecondButton(getString(R.string.kf5_satisfied), box -> rate(box, 1)).show());
    }

    private void rate(MessageBox box, int rating) {
        box.dismiss();
        presenter.rating(rating);
    }
}
