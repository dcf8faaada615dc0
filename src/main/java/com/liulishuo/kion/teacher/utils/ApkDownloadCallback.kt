package com.liulishuo.kion.teacher.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.liulishuo.kion.teacher.customview.AppUpdateProgressStatusView
import com.liulishuo.kion.teacher.entity.server.home.AppInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * This holds the progress view, the dialog and the context for the whole download.
 * DownloadVerifyListener reads its context, dialog and progressView.
 */
class ApkDownloadCallback internal constructor(internal val progressView: AppUpdateProgressStatusView,
                                               internal val appInfo: AppInfo,
                                               internal val context: Context,
                                               internal val dialog: AlertDialog) : c.c.a.m() {
    override fun a(task: c.c.a.a_2?, soFarBytes: Int, totalBytes: Int) {
    }

    override fun c(task: c.c.a.a_2?, soFarBytes: Int, totalBytes: Int) {
        // Integer percent: 512 of 2048 bytes gives 512 * 100 / 2048 = 25, and fractions are
        // dropped.
        progressView.showProgress((soFarBytes * 100 / totalBytes))//更新进度条
    }

    override fun b(task: c.c.a.a_2?, soFarBytes: Int, totalBytes: Int) {

    }

    override fun d(task: c.c.a.a_2?) {
        progressView.currentStatus = AppUpdateProgressStatusView.STATUS_ERROR//更新状态
    }

    override fun f(task: c.c.a.a_2?) {
        super.f(task)
        progressView.currentStatus = AppUpdateProgressStatusView.STATUS_DOWNLOADING//更新状态
    }

    override fun a(task: c.c.a.a_2?) {
        // A null task or a null target path runs no check, so the progress view keeps its last
        // status.
        task?.let {
            val apkPath = task.targetFilePath
            if (apkPath != null) {
                // The path is turned into a Boolean by Md5Matcher off the main thread. The result
                // comes back on the main thread, where the dialog and view are touched.
                io.reactivex.J.just(apkPath).map(Md5Matcher(apkPath, this))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DownloadVerifyListener(apkPath, this))
            }
        }
    }

    override fun a(task: c.c.a.a_2?, e: Throwable?) {
        progressView.currentStatus = AppUpdateProgressStatusView.STATUS_ERROR
    }
}
