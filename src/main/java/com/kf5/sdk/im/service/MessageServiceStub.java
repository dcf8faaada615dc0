/*
 * Binder implementation of MessageManager that remote clients call. Every method forwards to the
 * owning MessageService. The exception is connection callbacks, which are kept in the public
 * RemoteCallbackList that the service's ConnectionBroadcaster reads and that onDestroy kills.
 */
package com.kf5.sdk.im.service;

import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.kf5.im.aidl.ConnectionCallBack;
import com.kf5.im.aidl.IPCCallBack;
import com.kf5.im.aidl.MessageManager;

public class MessageServiceStub extends MessageManager.Stub {
    /**
     * Public so MessageService can hand this list to its broadcaster and kill it.
     */
    public RemoteCallbackList<ConnectionCallBack> callbackList = new RemoteCallbackList<>();
    private MessageService service;

    public MessageServiceStub(MessageService service) {
        this.service = service;
    }


    @Override
    public void subscribe(String topic, IPCCallBack callback) throws RemoteException {
        // The client callback is wrapped so it receives 0 on success or -1 on failure, and the
        // topic is sent as the only argument.
        service.send(new IPCCallBackAdapter(this, callback), topic);
    }


    @Override
    public void registerConnectionCallBack(ConnectionCallBack callback) throws RemoteException {
        // RemoteCallbackList drops callbacks on its own when the client process dies, so an
        // explicit unregister is not the only way out.
        callbackList.register(callback);
    }


    @Override
    public void sendBundle(Bundle bundle) throws RemoteException {
        service.handleBundle(bundle);
    }


    @Override
    public void connect() throws RemoteException {
        service.doConnect();
    }


    @Override
    public void disconnect() throws RemoteException {
        service.doDisconnect();
    }


    @Override
    public boolean isConnected() throws RemoteException {
        return service.checkConnected();
    }


    @Override
    public void unregisterConnectionCallBack(ConnectionCallBack callback) throws RemoteException {
        callbackList.unregister(callback);
    }

}
