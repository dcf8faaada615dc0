/*
 * Lets a caller set one listener for page pause and one for page resume.
 */
package com.liulishuo.lingoweb.handler;

public interface PageLifecycle {

    void setPauseListener(PauseListener listener);

    void setResumeListener(ResumeListener listener);

    interface PauseListener {
        void onPause();
    }

    interface ResumeListener {
        void onResume();
    }
}
