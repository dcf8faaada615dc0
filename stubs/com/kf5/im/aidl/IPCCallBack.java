// Stand-in for the KF5 chat engine's AIDL interface IPCCallBack (an action's result sent back to the
// client). Service and client share one process here, so the Stub is a local Binder.
package com.kf5.im.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPCCallBack extends IInterface {
    void onResult(int code, String result) throws RemoteException;

    abstract class Stub extends Binder implements IPCCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
