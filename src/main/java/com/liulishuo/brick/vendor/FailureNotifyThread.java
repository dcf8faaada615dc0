/*
 * Calls onErrorListener.onError on its own thread for a failed DownloadThread, reading listener
 * and id from downloadThread.api. It maps errors as DownloadThread does for its handler: an
 * IOException whose trimmed message is "unexpected end of stream" becomes a FileDownloadException
 * with a fixed message.
 */
package com.liulishuo.brick.vendor;

import com.liulishuo.brick.vendor.BreakPointApiImp.FileDownloadException;

import java.io.IOException;

/**
 * 触发失败事件线程
 */
class FailureNotifyThread extends Thread {
    private final DownloadThread downloadThread;
    private final Exception error;

    FailureNotifyThread(final DownloadThread downloadThread, final Exception error) {
        super();
        this.downloadThread = downloadThread;
        this.error = error;
    }

    @Override
    public void run() {
        if (error instanceof IOException && error.getMessage() != null
                && error.getMessage().trim().equals("unexpected end of stream")) {
            // onErrorListener must be non-null; DownloadThread checks it before starting this
            // thread.
            downloadThread.api.onErrorListener.onError(downloadThread.api.downloadId,
                    new FileDownloadException("网络已经断开"));
        } else {
            downloadThread.api.onErrorListener.onError(downloadThread.api.downloadId,
                    error);
        }

    }
}
