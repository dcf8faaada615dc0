/*
 * Calls onPrepareListener.onPrepare with the download id on its own thread; the listener must be
 * non-null.
 */
package com.liulishuo.brick.vendor;

/**
 * 触发准备事件线程
 */
class PrepareNotifyThread extends Thread {

    private final BreakPointApiImp api;

    PrepareNotifyThread(final BreakPointApiImp api) {
        super();
        this.api = api;
    }

    @Override
    public void run() {
        api.onPrepareListener.onPrepare(api.downloadId);
    }
}
