/*
 * Calls the api's stop listener with the download id on a new thread; onStopListener must be set
 * before the thread starts.
 */
package com.liulishuo.brick.vendor;

class PauseNotifyThread extends Thread {
final ResumeDownloadThread resumeThread;

   PauseNotifyThread(ResumeDownloadThread resumedownloadthread) {
       super();
	resumeThread = resumedownloadthread;
}

@Override
public void run() {
	resumeThread.api.onStopListener.onStop(resumeThread.api.downloadId);
}
}
