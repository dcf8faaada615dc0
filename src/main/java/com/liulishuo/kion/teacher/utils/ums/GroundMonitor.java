/*
 * Lifecycle observer that registers itself on construction and forwards ON_STOP and ON_RESUME to
 * static dispatchers that notify AppStateManager. A static flag shared by all instances is set to
 * true when a foreground notice is sent and to false when a background notice is sent, so repeated
 * resumes notify only once between background notices.
 */
package com.liulishuo.kion.teacher.utils.ums;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.liulishuo.brick.util.AppUtil;

class GroundMonitor implements LifecycleObserver {
    private Context mContext;

    private static boolean inBackground;

    GroundMonitor(Context context, Lifecycle lifecycle) {
        mContext = context;
        lifecycle.addObserver(this);
    }

    public static void dispatchBackground(Context context) {
        // Background is sent only when AppUtil reports the app as not in the foreground, so
        // stopping one screen while another is visible sends nothing.
        if (!AppUtil.isAppForeground(context)) {
            inBackground = false;
            AppStateManager.getInstance().notifyBackground();
        }
    }

    public static void dispatchForeground(Context context) {
        // A second resume with no background notice since the last foreground notice finds the
        // flag true and does nothing.
        if (!inBackground) {
            inBackground = true;
            AppStateManager.getInstance().notifyForeground();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void notifyBackground() {
        dispatchBackground(mContext);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void notifyForeground() {
        dispatchForeground(mContext);
    }
}
