/*
 * Receives connection events from the bound messaging service over Binder and turns each one into
 * a call on the controller's view. Most events pass their string argument straight to one view
 * method, and onDisconnected also shows a localized not-connected warning. onFailure sets the
 * controller's reconnecting flag, and onVerified clears it. onVerified also carries the payload:
 * it parses the JSON, hands the root to the controller, then picks view updates from the keys
 * under "value".
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;
import android.text.TextUtils;

import com.kf5.im.aidl.ConnectionCallBack;
import com.kf5.sdk.R;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class ConnectionStateCallback extends ConnectionCallBack.Stub {
    final ConnectionControllerImpl controller;

    ConnectionStateCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void connect() throws RemoteException {
        LogUtils.debug("连接成功");
        this.controller.getView().showEmptyState();
    }

    @Override
    public void onAuthFailed(String tk) throws RemoteException {
        LogUtils.debug("连接失败" + tk);
        this.controller.getView().showContent(tk);
    }

    @Override
    public void onDisconnected(String id) throws RemoteException {
        LogUtils.debug("连接错误" + id);
        this.controller.getView().showImageUrl(id);
        this.controller.getView().showWarning(this.controller.getView().getContext().getString(R.string.kf5_not_connected));
    }

    @Override
    public void onError(String reason) throws RemoteException {
        LogUtils.debug("连接超时" + reason);
        this.controller.getView().showNotice(reason);
    }

    @Override
    public void onLoginSuccess(String nickname) throws RemoteException {
        LogUtils.debug("尝试重连" + nickname);
        this.controller.getView().showStatus(nickname);
    }

    @Override
    public void onServerMessage(String imgUrl) throws RemoteException {
        LogUtils.debug("正在重连" + imgUrl);
        this.controller.getView().showNickname(imgUrl);
    }

    @Override
    public void onVerified(String tk) throws RemoteException {
        LogUtils.debug("收到消息" + tk);
        // The flag that onFailure sets is cleared as soon as any payload arrives, before parsing,
        // so a malformed payload still ends the reconnecting state.
        if (this.controller.reconnecting) {
            this.controller.reconnecting = false;
        }
        try {
            JSONObject root = JsonUtils.toJsonObject(tk);
            // The whole root goes to the controller first, whatever keys it holds. If "path" is
            // missing, getString throws and every key check below is skipped.
            this.controller.handleReceivedPayload(root);
            JSONObject value = JsonUtils.getJsonObject(root, "value");
            String path = root.getString("path");
            // A queue update is checked on its own, outside the chain below, so one payload can
            // update both the queue title and the messages or agent.
            if (value.has("queue_update")) {
                JSONObject queueJson = value.getJSONObject("queue_update");
                this.controller.getView().showTitle(queueJson.toString());
            }
            // When messages are present, agent is handled inside this branch and the rating branch
            // is never reached. For example, a payload with messages, agent and rating handles the
            // first two and ignores rating.
            if (value.has("messages")) {
                JSONArray jsonArray = JsonUtils.getJsonArray(value, "messages");
                this.controller.handleMessages(jsonArray);
                if (value.has("agent")) {
                    JSONObject agentJson = JsonUtils.getJsonObject(value, "agent");
                    this.controller.updateAgent(agentJson);
                }
            } else if (value.has("agent")) {
                // When agent arrives without messages, getJSONObject is used, which throws if the
                // value is not an object, and the catch below drops the payload.
                JSONObject agentJson = value.getJSONObject("agent");
                this.controller.updateAgent(agentJson);
            } else if (value.has("rating") && TextUtils.equals("sdk.push", path)) {
                controller.getView().hideKeyboard();
            }
        } catch (Exception e) {
            // Any parse or view exception is printed and dropped, so one bad payload does not stop
            // later callbacks.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String tk) throws RemoteException {
        LogUtils.debug("重连" + tk);
        this.controller.getView().showAgentName(tk);
        // The flag is set after the view update and stays set until the next onVerified.
        this.controller.reconnecting = true;
    }

    @Override
    public void onHeartbeat(String tk) throws RemoteException {
        LogUtils.debug("断开连接" + tk);
        this.controller.getView().showTypingHint(tk);
    }

    @Override
    public void onPause(String msg) throws RemoteException {
        LogUtils.debug("连接异常" + msg);
        this.controller.getView().showTip(msg);
    }

    @Override
    public void onTimeout(String msg) throws RemoteException {
        LogUtils.debug("连接失败" + msg);
        this.controller.getView().showHint(msg);
    }
}
