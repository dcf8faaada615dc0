/*
 * Runs on the agent handler thread and records a client wake-up event.
 */
package com.liulishuo.ums;

import android.util.Log;

final class WakeUpTask implements Runnable {

    @Override
    public void run() {
        Log.d("UmsEvent", "onClientWakeUp");
        UmsAgent.getInstance().sendWakeUp();
    }
}
