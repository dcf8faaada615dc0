/*
 * Syncs message state from the service. On code zero the "messages" array in the result goes to
 * the controller's message handling, and the view then receives the code in every case.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class SyncMessageStatusCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;

    SyncMessageStatusCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int code, String result) throws RemoteException {
        LogUtils.debug("同步消息状态值" + code + "=====返回值====" + result);
        if (code == 0) {
            JSONObject jsonObject = JsonUtils.toJsonObject(result);
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "messages");
            // A missing "messages" array gives null, so a successful sync with no array handles
            // nothing.
            if (jsonArray != null) {
                this.controller.handleMessages(jsonArray);
            }
        }
        // This is reached for every code, so failures also reach showProgress. On success it runs
        // after the messages are handled.
        this.controller.getView().showProgress(code);
    }
}
