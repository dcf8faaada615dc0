/*
 * Drives the in-app update flow. A version check on an IO thread feeds VersionCheckConsumer, which
 * may open the update prompt. Confirming it opens a non-cancelable download dialog and starts a
 * resumable download whose callbacks drive the progress view, and a file that passes the check is
 * handed to the system installer. The download target comes from apkFile, and ApkDownloadCallback
 * reads the same path back, so both must keep using that function.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.liulishuo.brick.util.AppVersionUtil
import com.liulishuo.brick.vendor.BreakPointApiImp
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.customview.AppUpdateProgressStatusView
import com.liulishuo.kion.teacher.entity.server.home.AppInfo
import com.liulishuo.kion.teacher.entity.server.home.VersionCheckResponse
import com.liulishuo.kion.teacher.network.api.version.VersionCheckRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * App升级具体实现
 *
 */
object AppUpdateManager {
    /**
     * The key constants are internal so VersionCheckConsumer can read and write the same entries
     * in this preference file.
     */
    private const val PREFS_NAME = "version"
    internal const val KEY_LAST_SHOW_VERSION = "key_last_show_version"
    internal const val KEY_LAST_SHOW_TIME = "key_last_show_time"

    /**
     * 检查更新
     */
    fun checkVersion(context: Context, compositeDisposable: CompositeDisposable) {
        // The installed version name goes to the server and errors are dropped by
        // ErrorIgnoreConsumer; the subscription joins the caller's CompositeDisposable, so
        // clearing that drops a pending check.
        val versionName = AppVersionUtil.getVersionName(context)
        val disposable = VersionCheckRepository.checkVersion(versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VersionCheckConsumer(context), ErrorIgnoreConsumer)
        compositeDisposable.add(disposable)
    }

    /**
     * 判断是否是可用的App安装包文件
     */
    fun isMatchingApkName(path: String?, expectApkName: String?): Boolean {
        // Returns false early when the path has no non-empty file or the expected value is null or
        // empty, so the digest is only computed for real content.
        if (!DownloadPathHelper.hasNonEmptyFiles(path)) return false
        if (expectApkName == null || expectApkName.isEmpty()) return false
        val apkName = FileDigestUtil.getDigest(path)
        // Letter case is ignored, so "ABC" and "abc" count as a match.
        return apkName.equals(expectApkName, true)
    }

    //Intent跳转进行App应用安装
    fun installApk(context: Context, apkPath: String) {
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a context that is not an Activity.
        val intent = Intent(Intent.ACTION_VIEW)
        val apkFile = File(apkPath)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // From Android N a file URI handed to another app is refused, so a FileProvider content
        // URI with a read grant is used; getUriForFile throws IllegalArgumentException when no
        // provider with this authority, the package name, covers the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            var uri: Uri
            try {
                uri = FileProvider.getUriForFile(context, context.packageName, apkFile)//通过provider进行uri跳转
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//设置FLAG_GRANT_READ_URI_PERMISSION
            } catch (e: IllegalArgumentException) {
                // Installing an empty VM policy lifts StrictMode's file-URI exposure check, so the
                // plain file URI below can go out in the intent.
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                uri = Uri.fromFile(apkFile)
                TeacherLog.error("Catch %s when upgrade on file-provider create and solve with change strict-mode and use file directly")
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }

    //下载文件
    private fun startDownload(context: Context, isResume: Boolean, appInfo: AppInfo, progressView: AppUpdateProgressStatusView, dialog: AlertDialog) {
        // The tree's resumable downloader: the file goes into the download folder under the URL's
        // last path segment; a resume continues a partial file, otherwise it downloads anew.
        val api = BreakPointApiImp(appInfo.link.hashCode(), appInfo.link, apkFile(appInfo).absolutePath)
        // One callback object fills all four listener roles, so start, progress, error and stop
        // all update the same view and dialog.
        val callback = ApkDownloadCallback(progressView, appInfo, context, dialog)
        api.setOnStartListener(callback)
        api.setOnProgressListener(callback)
        api.setOnErrorListener(callback)
        api.setOnStopListener(callback)
        if (isResume) api.prepare() else api.download()
    }

    /**
     * The name is the link's last path segment, or update.apk when the link has none; a link
     * ending in /pkg/teacher.apk gives teacher.apk in the download folder.
     */
    internal fun apkFile(appInfo: AppInfo): File =
        File(DownloadPathHelper.getDownloadDir(), Uri.parse(appInfo.link).lastPathSegment ?: "update.apk")

    //根据appInfo下载文件
    fun downloadApk(context: Context, isResume: Boolean, appInfo: AppInfo, progressView: AppUpdateProgressStatusView, dialog: AlertDialog) {
        startDownload(context, isResume, appInfo, progressView, dialog)
    }

    /**
     * VersionCheckConsumer reads and writes this private file to throttle the optional prompt.
     */
    internal fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    //展示更新dialog
    internal fun showUpdateDialog(context: Context, unforced: Boolean, response: VersionCheckResponse) {
        // unforced picks the title, whether back or outside taps can cancel, and whether a cancel
        // button is added, so a forced prompt can only be left through the confirm button.
        val title = if (unforced) {
            context.getString(R.string.app_update_unforce_title)
        } else {
            context.getString(R.string.app_update_force_title)
        }

        // A standard AlertDialog button closes the prompt on its own before
        // UpdateConfirmClickListener opens the download dialog.
        AlertDialog.Builder(context, R.style.DefaultSimpleDialog)
                .setTitle(title)
                .setMessage(response.hint)//setMessage为请求更新接口中得到的hint
                .setCancelable(unforced)
                .setPositiveButton(R.string.common_ensure, UpdateConfirmClickListener(unforced, context, response))//设置确认dialog
                .apply {
                    if (unforced) {
                        setNegativeButton(R.string.app_download_cancel, UpdateCancelClickListener)//可选升级设置取消dialog
                    }
                }
                .create()
                .show()
    }

    //展示下载文件的dialog界面
    internal fun showDownloadDialog(context: Context, appInfo: AppInfo) {
        // The dialog cannot be cancelled, so the user stays until the install or a retry; the
        // retry listener gets this same view and dialog, so a retry reuses them.
        val progressView = AppUpdateProgressStatusView(context)//下载状态界面

        val dialog: AlertDialog = AlertDialog.Builder(context, R.style.DefaultSimpleDialog)
                .setView(progressView)
                .setCancelable(false)
                .create()

        progressView.setRefreshListener(RetryUpdateClickListener(context, appInfo, progressView, dialog))//设置重试点击事件

        // The download starts before show(); its callbacks are posted or observed on the main
        // thread, so none of them runs before show() returns.
        startDownload(context, false, appInfo, progressView, dialog)//下载文件
        dialog.show()

    }
}
