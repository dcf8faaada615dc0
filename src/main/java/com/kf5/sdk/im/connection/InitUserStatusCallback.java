/*
 * Binder callback for user info initialization. It logs the code and result, then passes the
 * result string to the view whatever the code, so failures also reach showUserInfo.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.system.utils.LogUtils;

class InitUserStatusCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;

    InitUserStatusCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int code, String result) throws RemoteException {
        LogUtils.debug("初始化个人信息状态值" + code + "=====返回值====" + result);
        this.controller.getView().showUserInfo(result);
    }
}
