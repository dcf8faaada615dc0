package com.liulishuo.lingoweb.cache;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Loads the cached config on its own thread, then registers for app foreground events.
 */
class LoadThread extends Thread {
    final CacheManager cacheManager;

    LoadThread(CacheManager cacheManager, String name) {
        super(name);
        this.cacheManager = cacheManager;
    }

    @Override
    public void run() {
        super.run();
        // The config is assigned before the observer is added, so no scheduled fetch runs before
        // the load finishes.
        cacheManager.config = cacheManager.load();
        // Once loaded, schedule a config fetch each time the app comes to the foreground. The
        // lifecycle takes observers on the main thread only.
        new Handler(Looper.getMainLooper()).post(() -> ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            // If the app is already started when the observer is added, the lifecycle replays
            // ON_START, so a fetch is scheduled immediately.
            @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_START)
            public void onAppForeground() {
                cacheManager.scheduleConfigFetch();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onAppBackground() {

            }
        }));
    }
}
