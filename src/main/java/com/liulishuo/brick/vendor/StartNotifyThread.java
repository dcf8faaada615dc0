/*
 * Calls the api's start listener with the download id on a new thread; onStartListener must be set
 * before the thread starts.
 */
package com.liulishuo.brick.vendor;

class StartNotifyThread extends Thread {
  
	final ResumeDownloadThread resumeThread;

    StartNotifyThread(ResumeDownloadThread resumedownloadthread) {
           super();
        resumeThread = resumedownloadthread;
}

@Override
public void run() {
	resumeThread.api.onStartListener.onStart(resumeThread.api.downloadId);
}
}
