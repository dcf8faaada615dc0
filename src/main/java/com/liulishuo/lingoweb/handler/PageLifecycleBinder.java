/*
 * Forwards an activity's pause and resume lifecycle events to the listeners set on it. The
 * observer is attached once in the constructor, so listeners set afterwards still receive later
 * events.
 */
package com.liulishuo.lingoweb.handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PageLifecycleBinder implements PageLifecycle {

    private PauseListener pauseListener;
    private ResumeListener resumeListener;

    public PageLifecycleBinder(AppCompatActivity appCompatActivity) {

        LifecycleObserver pageLifecycleObserver = new LifecycleObserver() {

            @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
            void onPause() {
                // Either listener may be unset, and events that arrive before its setter is called
                // are dropped.
                if (pauseListener != null) {
                    pauseListener.onPause();
                }

            }

            @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
            void onResume() {
                if (resumeListener != null) {
                    resumeListener.onResume();
                }
            }
        };
        appCompatActivity.getLifecycle().addObserver(pageLifecycleObserver);
    }

    /**
     * Setting a listener replaces the previous one, and passing null stops delivery.
     */
    @Override
    public void setPauseListener(PauseListener listener) {
        this.pauseListener = listener;
    }

    @Override
    public void setResumeListener(ResumeListener listener) {
        this.resumeListener = listener;
    }
}
