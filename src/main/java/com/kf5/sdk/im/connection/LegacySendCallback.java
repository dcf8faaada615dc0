/*
 * Binder callback for an attachment message sent the older way. It keeps the sent message so the
 * controller's shared send-result handling can pair the status code and result with it.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.system.utils.LogUtils;

class LegacySendCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;
    final IMMessage message;

    LegacySendCallback(ConnectionControllerImpl controller, IMMessage message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void onResult(int statusCode, String result) throws RemoteException {
        LogUtils.debug("旧版发送附件消息状态码" + statusCode + "返回值" + result);
        this.controller.handleSendResult(this.message, statusCode, result);
    }
}
