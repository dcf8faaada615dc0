/*
 * Reports a download failure to api.onErrorListener on its own thread. An IOException whose
 * trimmed message is "unexpected end of stream" is replaced by a FileDownloadException with a
 * fixed message; any other error passes through unchanged.
 */
package com.liulishuo.brick.vendor;

import com.liulishuo.brick.vendor.BreakPointApiImp.FileDownloadException;

import java.io.IOException;

/**
 * 触发失败事件线程
 */
class ContentLengthErrorNotifyThread extends Thread {
    private final BreakPointApiImp api;
    private final Exception error;

    ContentLengthErrorNotifyThread(final BreakPointApiImp api, final Exception error) {
        super();
        this.api = api;
        this.error = error;
    }

    @Override
    public void run() {
        // onErrorListener must be non-null, since run calls it without a check.
        if (error instanceof IOException && error.getMessage() != null
                && error.getMessage().trim().equals("unexpected end of stream")) {
            api.onErrorListener.onError(api.downloadId, new FileDownloadException("网络已经断开"));
        } else {
            api.onErrorListener.onError(api.downloadId, error);
        }

    }
}
