/*
 * Builds the Consumer that ApkDownloadCallback subscribes with once the downloaded file has been
 * checked. It runs on the main thread and either starts the installer or marks the progress view
 * as failed.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Activity
import com.liulishuo.kion.teacher.customview.AppUpdateProgressStatusView
import io.reactivex.functions.Consumer

/**
 * 下载完成后的安装包校验结果回调。校验通过则安装，失败提示并将进度视图置为错误状态。
 */
internal fun DownloadVerifyListener(apkPath: String, callback: ApkDownloadCallback) = Consumer<Boolean> { isValid ->
    if (isValid) {
        AppUpdateManager.installApk(callback.context, apkPath)
        // 仅当 context 为 Activity 时关闭弹窗并结束页面
        if (callback.context is Activity) {
            // The smart cast to Activity allows finish(), and the dialog is dismissed first so it
            // does not outlive its window.
            callback.dialog.dismiss()
            callback.context.finish()
        }
    } else {
        ToastUtil.showToast("下载完成，校验失败，请重新下载")
        callback.progressView.currentStatus = AppUpdateProgressStatusView.STATUS_ERROR
    }
}
