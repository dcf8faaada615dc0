/*
 * Manages the app's download folders under the external cache directory and creates them when
 * first asked for. The apk folder is nested inside the one getDownloadDir returns. The helper also
 * offers an asynchronous asset read and a check that files exist with content.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import com.liulishuo.kion.teacher.BaseApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * app下载文件夹管理
 */
object DownloadPathHelper {
  private const val downloadDirName = "download"
  private const val apkDirName = "apk"

  fun getDownloadDir(context: Context = BaseApplication.application): File {
    // If externalCacheDir is null, the parent path is null, so the folder resolves relative to the
    // process working directory.
    val dir = File(context.externalCacheDir?.absolutePath, downloadDirName)
    if (!dir.exists()) {
      dir.mkdir()
    }
    return dir
  }

  /**
   * The path is opened from the app's assets, not the file system, and the read runs on the io
   * scheduler.
   */
  fun readFileAsync(filePath: String): Single<String> {
    return Single.just(filePath)
      .map(AssetTextReader(filePath))
      .subscribeOn(Schedulers.io())
  }


  /**
   * @return [filePath]对应文件是否存在并且不为空, 只有全部传入的文件都不为空才会返回true
   */
  fun hasNonEmptyFiles(vararg filePath: String?): Boolean {
    // An empty argument list gives false, and any null, empty, missing or zero-length entry also
    // gives false; for example, ("a.txt", null) returns false.
    if (filePath.isEmpty()) {
      return false
    }
    filePath.forEach {
      if (it.isNullOrEmpty()) {
        return false
      }
      val file = File(it)
      if (!file.exists() || file.length() <= 0) {
        return false
      }
    }
    return true
  }


  fun getApkDir(context: Context = BaseApplication.application): File {
    return File(getDownloadDir(context), apkDirName).apply {
      if (!exists()) {
        mkdirs()
      }
    }
  }
}
