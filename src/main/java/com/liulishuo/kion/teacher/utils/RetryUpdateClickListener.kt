/*
 * Retry handler that AppUpdateManager.showDownloadDialog attaches to the progress view. A tap
 * starts the download again with the same view and dialog, so the new callbacks update what is
 * already on screen. It then records the retry event and reports the click.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.liulishuo.kion.teacher.customview.AppUpdateProgressStatusView
import com.liulishuo.kion.teacher.entity.server.home.AppInfo
import com.liulishuo.kion.teacher.utils.ums.UmsReporter
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.thanos.user.behavior.ViewEventTracker

/**
 * 升级过程中重试
 *
 */
internal class RetryUpdateClickListener(private val context: Context,
                                        private val appInfo: AppInfo,
                                        private val progressView: AppUpdateProgressStatusView,
                                        private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // isResume true makes startDownload call prepare() instead of download(); a fresh
        // downloader and callback are built for the same target file.
        AppUpdateManager.downloadApk(context, true, appInfo, progressView, dialog)//下载文件
        UmsReporter.trackActionPairs(UmsAction.SELECT_RETRY_UPDATE)//选择重试下载
        ViewEventTracker.reportViewClick(v)
    }
}
