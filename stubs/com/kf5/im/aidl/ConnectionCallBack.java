// Stand-in for the KF5 chat engine's AIDL interface ConnectionCallBack (connection events sent to the
// client). Service and client share one process here, so the Stub is a local Binder.
package com.kf5.im.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ConnectionCallBack extends IInterface {
    void connect() throws RemoteException;

    void onAuthFailed(String payload) throws RemoteException;

    void onDisconnected(String payload) throws RemoteException;

    void onError(String payload) throws RemoteException;

    void onLoginSuccess(String payload) throws RemoteException;

    void onServerMessage(String payload) throws RemoteException;

    void onVerified(String payload) throws RemoteException;

    void onFailure(String payload) throws RemoteException;

    void onHeartbeat(String payload) throws RemoteException;

    void onPause(String payload) throws RemoteException;

    void onTimeout(String payload) throws RemoteException;

    abstract class Stub extends Binder implements ConnectionCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
