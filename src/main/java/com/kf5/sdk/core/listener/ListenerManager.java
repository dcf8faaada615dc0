/*
 * Process-wide singleton that passes each payload to every registered listener in registration
 * order, on the caller's thread.
 */
package com.kf5.sdk.core.listener;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every payload the chat server pushes to the registered listeners.
 */
public class ListenerManager {
    private static final ListenerManager instance = new ListenerManager();
    /**
     * Copy-on-write, so a listener added or removed during notifyPayload does not change the pass
     * in progress, and iteration cannot throw ConcurrentModificationException.
     */
    private final List<PayloadListener> listeners = new CopyOnWriteArrayList<>();

    public interface PayloadListener {
        void onPayload(JSONObject payload);
    }

    public static ListenerManager getInstance() {
        return instance;
    }

    public void addListener(PayloadListener listener) {
        // Adding the same listener twice makes it receive each payload twice.
        listeners.add(listener);
    }

    public void removeListener(PayloadListener listener) {
        listeners.remove(listener);
    }

    public void notifyPayload(JSONObject payload) {
        for (PayloadListener listener : listeners) {
            listener.onPayload(payload);
        }
    }
}
