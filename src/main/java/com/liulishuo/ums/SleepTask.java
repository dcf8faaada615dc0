/*
 * Holds the page open when the app went to sleep, its time on screen and its category, and on the
 * handler thread reports them through sendSleep.
 */
package com.liulishuo.ums;

import android.util.Log;

final class SleepTask implements Runnable {

    final String pageName;
    final int duration;
    final String category;

    SleepTask(String pageName, int duration, String category) {

        this.pageName = pageName;
        this.duration = duration;
        this.category = category;
    }

    @Override
    public void run() {
        Log.d("UmsEvent", "onClientSleep");
        UmsAgent.getInstance().sendSleep(pageName, duration, category);
    }
}
