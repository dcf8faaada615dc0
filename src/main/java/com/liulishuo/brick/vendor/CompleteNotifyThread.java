package com.liulishuo.brick.vendor;

/**
 * 触发完成事件线程
 */
class CompleteNotifyThread extends Thread {

    private final DownloadThread downloadThread;

    CompleteNotifyThread(final DownloadThread downloadThread) {
        super();
        this.downloadThread = downloadThread;
    }

    @Override
    public void run() {
        // Calls onStop on its own thread, as the resume path does on completion. onStopListener must be
        // non-null.
        downloadThread.api.onStopListener.onStop(downloadThread.api.downloadId);
    }
}
