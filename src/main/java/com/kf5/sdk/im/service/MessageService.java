/*
 * An Android service that exposes the messaging engine to other processes through a
 * MessageServiceStub binder. onCreate builds the stub and onBind returns it. The stub's callback
 * list also feeds the ConnectionBroadcaster that the base service requests, and onDestroy kills
 * that list. The public methods forward to protected base-class operations so the stub can reach
 * them.
 */
package com.kf5.sdk.im.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.kf5.sdk.system.utils.LogUtils;
import com.kf5Engine.service.BaseService;
import com.kf5Engine.service.api.ActionCallBack;
import com.kf5Engine.service.api.ConnectionEventListener;

public class MessageService extends BaseService {
    private MessageServiceStub serviceStub;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return serviceStub;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.log("创建服务");
        serviceStub = new MessageServiceStub(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.log("销毁服务");
        // Killing the list unregisters all client callbacks and makes later register calls fail.
        serviceStub.callbackList.kill();
    }

    @Override
    protected ConnectionEventListener createConnectionListener() {
        // Reads serviceStub, so it depends on onCreate having already assigned the stub.
        return new ConnectionBroadcaster(serviceStub.callbackList);
    }

    public void send(ActionCallBack callBack, Object... args) {
        super.sendWithCallBack(callBack, args);
    }

    public void handleBundle(Bundle parameters) {
        super.processBundle(parameters);
    }

    public void doConnect() {
        super.connect();
    }

    public boolean checkConnected() {
        return super.isConnected();
    }

    public void doDisconnect() {
        super.disconnect();
    }
}
