/*
 * Calls the api's stop listener with the download id on a new thread; onStopListener must be set
 * before the thread starts.
 */
package com.liulishuo.brick.vendor;

class StopNotifyThread extends Thread {
    final ResumeDownloadThread resumeThread;

    StopNotifyThread(ResumeDownloadThread resumedownloadthread) {
      super();
		resumeThread = resumedownloadthread;
}

@Override
public void run() {
	resumeThread.api.onStopListener.onStop(resumeThread.api.downloadId);
}
}
