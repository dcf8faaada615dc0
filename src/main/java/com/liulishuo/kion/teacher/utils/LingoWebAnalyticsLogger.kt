/*
 * Receives web cache events as a LingoWeb AnalyticsListener and writes each one to the debug log
 * under a fixed tag. Each callback formats its arguments into one line: success events carry a
 * duration and failure events carry a reason. The instance holds no state besides the tag.
 */
package com.liulishuo.kion.teacher.utils

import android.util.Log
import com.liulishuo.lingoweb.cache.AnalyticsListener

class LingoWebAnalyticsLogger internal constructor() : AnalyticsListener {
  private val TAG = "LingoWebAnalytics"

  /**
   * Exposes the same value as TAG to callers outside the class.
   */
  val tag: String
    get() = TAG

  override fun onFetchConfigError(reason: String) {
    Log.d(TAG, String.format("onFetchConfigFailed reason = %s", reason))
  }

  /**
   * The extra value is accepted but not written to the log.
   */
  override fun onDownloadSuccess(downloadUrl: String, extra: Long?, duration: Long) {
    Log.d(TAG, String.format("onDownloadSuccess downloadUrl = %s duration = %d", downloadUrl, duration))
  }

  override fun onResourceFromZipError(url: String, reason: String) {
    Log.d(TAG, String.format("onGetResourceFromZipError url = %s reason = %s", url, reason))
  }

  override fun onDownloadError(downloadUrl: String, reason: String) {
    Log.d(TAG, String.format("onDownloadFailed downloadUrl = %s reason = %s", downloadUrl, reason))
  }

  override fun onFetchPackageSuccess(duration: Long) {
    Log.d(TAG, String.format("onFetchPackageInfoSuccess duration = %d", duration))
  }

  override fun onApplyPatchError(reason: String) {
    Log.d(TAG, String.format("onApplyPatchFailed reason = %s", reason))
  }

  override fun onApplyPatchSuccess(duration: Long) {
    Log.d(TAG, String.format("onApplyPatchSuccess duration = %d", duration))
  }

  override fun onFetchConfigSuccess(duration: Long) {
    Log.d(TAG, String.format("onFetchConfigSuccess duration = %d", duration))
  }

  override fun onFetchPackageError(reason: String) {
    Log.d(TAG, String.format("onFetchPackageInfoFailed reason = %s", reason))
  }
}
