/*
 * Binder callback for a message sent to the robot. It keeps the robot request parameter only for
 * logging, and forwards the message, status code and result to the controller's shared send-result
 * handling.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.system.utils.LogUtils;

class RobotMessageCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;
    final String robotParam;
    final IMMessage message;

    RobotMessageCallback(ConnectionControllerImpl controller, String robotParam, IMMessage message) {
        this.controller = controller;
        this.robotParam = robotParam;
        this.message = message;
    }

    @Override
    public void onResult(int statusCode, String result) throws RemoteException {
        LogUtils.debug("机器人消息返回值" + this.robotParam + "状态码" + statusCode + "返回值" + result);
        this.controller.handleSendResult(this.message, statusCode, result);
    }
}
