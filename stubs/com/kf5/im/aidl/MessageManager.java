// Stand-in for the KF5 chat engine's AIDL interface MessageManager (the bound chat service). Service
// and client share one process here, so the Stub is a local Binder and asInterface hands it back.
package com.kf5.im.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface MessageManager extends IInterface {
    void subscribe(String topic, IPCCallBack callback) throws RemoteException;

    void registerConnectionCallBack(ConnectionCallBack callback) throws RemoteException;

    void unregisterConnectionCallBack(ConnectionCallBack callback) throws RemoteException;

    void sendBundle(Bundle bundle) throws RemoteException;

    void connect() throws RemoteException;

    void disconnect() throws RemoteException;

    boolean isConnected() throws RemoteException;

    abstract class Stub extends Binder implements MessageManager {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public static MessageManager asInterface(IBinder binder) {
            return (MessageManager) binder;
        }
    }
}
