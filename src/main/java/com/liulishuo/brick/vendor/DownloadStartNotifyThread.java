/*
 * Calls onStartListener.onStart with the download id on its own thread; DownloadThread checks that
 * onStartListener is non-null before starting it.
 */
package com.liulishuo.brick.vendor;

/**
 * 触发启动事件线程
 */
class DownloadStartNotifyThread extends Thread {
    private final DownloadThread downloadThread;

    DownloadStartNotifyThread(final DownloadThread downloadThread) {
        super();
        this.downloadThread = downloadThread;
    }

    @Override
    public void run() {
        downloadThread.api.onStartListener.onStart(downloadThread.api.downloadId);
    }
}
