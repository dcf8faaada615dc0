/*
 * Binder callback for the older robot word-segmentation message. It logs the status code and
 * result, then forwards them with its message to the controller's shared send-result handling.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.system.utils.LogUtils;

class RobotSegmentCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;
    final IMMessage message;

    RobotSegmentCallback(ConnectionControllerImpl controller, IMMessage message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void onResult(int statusCode, String result) throws RemoteException {
        LogUtils.debug("老版机器人分词消息状态码" + statusCode + "返回值" + result);
        this.controller.handleSendResult(this.message, statusCode, result);
    }
}
