/*
 * Process-wide singleton that keeps a list of listeners and tells each one when the app goes to
 * the background or comes to the foreground. Every public method except getInstance is
 * synchronized on the instance, so adding, removing and notifying never interleave.
 */
package com.liulishuo.kion.teacher.utils.ums;

import java.util.ArrayList;
import java.util.List;

public class AppStateManager {

    /**
     * Holder class defers creation until the first getInstance call; class initialization creates
     * the instance exactly once.
     */
    private static class InstanceHolder {

        private static AppStateManager instance = new AppStateManager();
    }

    public interface StateListener {

        void onBackground();

        void onForeground();
    }

    public static AppStateManager getInstance() {
        return InstanceHolder.instance;
    }

    private List<StateListener> listeners = new ArrayList<>();

    private AppStateManager() {
    }

    public synchronized void addListener(StateListener listener) {
        // contains uses equals, so a listener equal to one already registered is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(StateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    public synchronized void notifyForeground() {
        if (listeners == null) {
            return;
        }

        // Callbacks run in registration order while the lock is held; a callback that adds or
        // removes listeners would change the list mid-loop and throw
        // ConcurrentModificationException.
        for (StateListener listener : listeners) {
            listener.onForeground();
        }
    }

    public synchronized void notifyBackground() {
        if (listeners == null) {
            return;
        }

        for (StateListener listener : listeners) {
            listener.onBackground();
        }
    }
}
