/*
 * Posted on the main looper by AssetResolver.start. When the delay passes, it calls the timeout
 * listener.
 */
package com.liulishuo.lingoweb;

class TimeoutRunnable implements Runnable {
    final AssetResolver resolver;
    final AssetResolver.TimeoutListener listener;

    TimeoutRunnable(AssetResolver resolver, AssetResolver.TimeoutListener listener) {
        this.resolver = resolver;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onTimeout();
    }
}
