/*
 * Binder callback that passes only the integer code of an IPC result to the chat view's
 * queue-number display and ignores the result string.
 */
package com.kf5.sdk.im.connection;

import android.os.RemoteException;

import com.kf5.im.aidl.IPCCallBack;

class ChatStatusCallback extends IPCCallBack.Stub {
    final ConnectionControllerImpl controller;

    ChatStatusCallback(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int code, String result) throws RemoteException {
        this.controller.getView().showQueueNumber(code);
    }
}
