/*
 * Binds the controller to the messaging service. On connect it stores the service proxy in the
 * controller and registers the controller's connection callback; on disconnect it clears the
 * proxy.
 */
package com.kf5.sdk.im.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.kf5.im.aidl.MessageManager;

class MessageServiceConnection implements ServiceConnection {
    final ConnectionControllerImpl controller;

    MessageServiceConnection(ConnectionControllerImpl controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.controller.messageManager = MessageManager.Stub.asInterface(service);
        try {
            // Registration needs the proxy stored on the line above. A RemoteException here is
            // printed, and the input is cleared anyway.
            this.controller.messageManager.registerConnectionCallBack(this.controller.connectionCallBack);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.controller.getView().clearInput();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, code reading the controller's proxy sees null until the next
        // onServiceConnected stores a new one.
        this.controller.messageManager = null;
    }
}
