/*
 * Relays connection events from the engine to every client callback in a RemoteCallbackList, so
 * bound processes hear about logins, errors, heartbeats, timeouts and the like. Each event method
 * follows the same pattern. beginBroadcast snapshots the registered callbacks and returns their
 * count, each callback is called in turn by index, and finishBroadcast releases the snapshot. A
 * RemoteException from one client is printed and skipped, so the remaining clients still get the
 * event. The list is owned by MessageServiceStub and passed in, so callbacks registered through
 * the stub are the ones reached here.
 */
package com.kf5.sdk.im.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.kf5.im.aidl.ConnectionCallBack;
import com.kf5Engine.service.api.ConnectionEventListener;

public class ConnectionBroadcaster implements ConnectionEventListener {
    /**
     * This is the same list instance that MessageServiceStub registers and unregisters into, and
     * that MessageService kills on destroy.
     */
    private final RemoteCallbackList<ConnectionCallBack> callbackList;

    public ConnectionBroadcaster(RemoteCallbackList<ConnectionCallBack> callbackList) {
        this.callbackList = callbackList;
    }


    /**
     * Must follow every beginBroadcast before the next one starts, because a RemoteCallbackList
     * allows only one broadcast in progress at a time.
     */
    private void finishBroadcast() {
        callbackList.finishBroadcast();
    }

    /**
     * Returns how many callbacks were registered at this moment. Valid indexes for
     * getBroadcastItem run from 0 to that count minus 1.
     */
    private int beginBroadcast() {
        return callbackList.beginBroadcast();
    }


    @Override
    public void onAuthFailed(String payload) {
        // With no clients, the size is 0, the loop does nothing and finishBroadcast still closes
        // the broadcast.
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onAuthFailed(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }


    @Override
    public void onDisconnected(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onDisconnected(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onError(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onError(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onLoginSuccess(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onLoginSuccess(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onServerMessage(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onServerMessage(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onVerified(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onVerified(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void connect() {
        // Unlike the other events, connect carries no payload to the clients.
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).connect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onFailure(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onFailure(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onHeartbeat(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onHeartbeat(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onPause(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onPause(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }

    @Override
    public void onTimeout(String payload) {
        int size = beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                callbackList.getBroadcastItem(i).onTimeout(payload);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finishBroadcast();
    }
}
