/*
 * Binder callback for a temporary message. It reports the send result through the controller and,
 * when its flag is set, restarts the chat afterwards.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.ui.BaseChatActivity;
import com.kf5.sdk.system.utils.LogUtils;

class TempMessageCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;
    final IMMessage message;
    final boolean refreshOnSuccess;

    TempMessageCallback(ConnectionControllerImpl controller, IMMessage message, boolean refreshOnSuccess) {
        this.controller = controller;
        this.message = message;
        this.refreshOnSuccess = refreshOnSuccess;
    }

    @Override
    public void onResult(int statusCode, String result) throws RemoteException {
        LogUtils.debug("发送临时消息状态码" + statusCode + "返回结果" + result);
        this.controller.handleSendResult(this.message, statusCode, result);
        // The chat restarts only if the flag is set, the status is zero and the view's context is
        // a BaseChatActivity. With any other context the send result is still handled, but nothing
        // restarts.
        if (this.refreshOnSuccess && statusCode == 0 && this.controller.getView().getContext() instanceof BaseChatActivity) {
            ((BaseChatActivity) this.controller.getView().getContext()).startChat();
        }
    }
}
