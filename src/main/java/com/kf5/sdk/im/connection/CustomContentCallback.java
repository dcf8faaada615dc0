/*
 * Binder callback for a custom user-content request. It only logs the parameter it was built with,
 * along with the returned code and result, and changes no state.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;
import com.kf5.sdk.system.utils.LogUtils;

class CustomContentCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;
    final String param;

    CustomContentCallback(ConnectionControllerImpl controller, String param) {
        this.controller = controller;
        this.param = param;
    }

    @Override
    public void onResult(int code, String result) throws RemoteException {
        LogUtils.debug("设置用户自定义内容的参数" + this.param + "状态值" + code + "返回值" + result);
    }
}
