/*
 * Relays the downloader's start, progress, error and stop callbacks for one APK download to the
 * progress view in the download dialog. Start, progress and error only post view updates to the
 * main thread. Stop hands the finished file to a check on an IO thread, and the Boolean result
 * reaches DownloadVerifyListener on the main thread. That listener reads the context, dialog and
 * progress view held here, which is why they are internal.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.liulishuo.brick.vendor.BreakPointApi
import io.reactivex.Single
import androidx.appcompat.app.AlertDialog
import com.liulishuo.kion.teacher.customview.AppUpdateProgressStatusView
import com.liulishuo.kion.teacher.entity.server.home.AppInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ApkDownloadCallback internal constructor(internal val progressView: AppUpdateProgressStatusView,
                                               internal val appInfo: AppInfo,
                                               internal val context: Context,
                                               internal val dialog: AlertDialog) : BreakPointApi.OnStartListener,
        BreakPointApi.OnProgressListener, BreakPointApi.OnErrorListener, BreakPointApi.OnStopListener {

    // The downloader calls back on its own threads; the views are updated on the main thread.
    private val main = Handler(Looper.getMainLooper())

    // The downloader counts in tenths of a percent (0..1000); the view shows a percentage.
    override fun onProgress(downloadId: Int, progress: Int) {
        // Integer division drops the remainder: 995 shows 99, and only 1000 shows 100.
        main.post { progressView.showProgress(progress / 10) }//更新进度条
    }

    override fun onStart(downloadId: Int) {
        main.post { progressView.currentStatus = AppUpdateProgressStatusView.STATUS_DOWNLOADING }//更新状态
    }

    override fun onStop(downloadId: Int) {
        // This is the same path AppUpdateManager.startDownload gave the downloader, so the check
        // reads the file that was just written.
        val apkPath = AppUpdateManager.apkFile(appInfo).absolutePath
        // The map step built by Md5Matcher turns the path into the Boolean that
        // DownloadVerifyListener acts on; observeOn delivers it on the main thread, so no Handler
        // post is needed here.
        Single.just(apkPath).map(Md5Matcher(apkPath, this))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DownloadVerifyListener(apkPath, this))
    }

    override fun onError(downloadId: Int, e: Exception?) {
        main.post { progressView.currentStatus = AppUpdateProgressStatusView.STATUS_ERROR }
    }
}
