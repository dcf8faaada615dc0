/*
 * Loads revoked messages. On code zero it reads the "messages" array from the result JSON, parses
 * it into IMMessage objects and appends them to the view.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.system.utils.JsonUtils;
import com.kf5.sdk.system.utils.LogUtils;
import com.kf5.sdk.system.utils.MessageParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class RevokeListCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;

    RevokeListCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int code, String result) throws RemoteException {
        LogUtils.debug("获取撤回消息列表返回值" + code + "=====返回值====" + result);
        // A nonzero code is only logged, and the view is not touched.
        if (code == 0) {
            JSONObject jsonObject = JsonUtils.toJsonObject(result);
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "messages");
            // A missing array gives null and nothing is appended. The array is turned back into a
            // string because the parser takes text.
            if (jsonArray != null) {
                List<IMMessage> messageList = MessageParser.getInstance().parseMessages(jsonArray.toString());
                controller.getView().appendMessages(messageList);
            }
        }
    }
}
