/*
 * Runs each bridge call on the main thread by posting it to the main looper's handler.
 */
package com.liulishuo.lingoweb;

import android.os.Handler;
import android.os.Looper;

class HandlerScheduler implements JsBridge.InvokeScheduler {

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void schedule(Runnable runnable) {
        handler.post(runnable);
    }


}
