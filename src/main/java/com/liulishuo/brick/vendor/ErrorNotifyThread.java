/*
 * Delivers an exception to the download's error listener on its own thread. An IOException whose
 * trimmed message is "unexpected end of stream" is replaced by a FileDownloadException with a
 * network-disconnected message. The api's onErrorListener must be set before the thread starts.
 */
package com.liulishuo.brick.vendor;

import java.io.IOException;

class ErrorNotifyThread extends Thread {
    final ResumeDownloadThread resumeThread;
    final Exception e;

    ErrorNotifyThread(ResumeDownloadThread resumedownloadthread, Exception exception) {
        super();
    	resumeThread = resumedownloadthread;
    	e = exception;
}

@Override
public void run() {

	if (e instanceof IOException) {
		if (e.getMessage() != null && e.getMessage().trim().equals("unexpected end of stream")) {
			resumeThread.api.onErrorListener.onError(resumeThread.api.downloadId,
					new BreakPointApiImp.FileDownloadException("网络已经断开"));
		} else {
			resumeThread.api.onErrorListener.onError(resumeThread.api.downloadId, e);
		}
	} else {
		resumeThread.api.onErrorListener.onError(resumeThread.api.downloadId, e);
	}
   
	}
}
