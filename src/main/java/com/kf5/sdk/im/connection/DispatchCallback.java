/*
 * Handles the service's answer to an agent dispatch request. It parses the result string as JSON
 * and then branches on the status code.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.AgentFailureType;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DispatchCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;

    DispatchCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int statusCode, String result) throws RemoteException {
        try {
            JSONObject jsonObject = JsonUtils.toJsonObject(result);
            LogUtils.debug("触发器分配客服收到了客服的信息" + jsonObject.toString() + "====" + statusCode);
            // Any nonzero status counts as failure. The "message" key must be present, otherwise
            // getString throws and the catch below skips every view update.
            if (statusCode != 0) {
                String msg = jsonObject.getString("message");
                // Error 1001: no agent online
                if (jsonObject.has("error") && jsonObject.getInt("error") == 1001) {
                    this.controller.getView().showWarning(this.controller.getView().getContext().getString(R.string.kf5_no_agent_online));
                } else {
                    this.controller.getView().showWarning(msg);
                }
                // This runs for every nonzero status whatever the error number, so the view gets
                // NO_AGENT_ONLINE as the failure type in each failure case.
                controller.getView().showAgentFailure(AgentFailureType.NO_AGENT_ONLINE);
            } else {
                // Status zero passes the raw result string, not the parsed object, to the view.
                this.controller.getView().showErrorCode(statusCode, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
