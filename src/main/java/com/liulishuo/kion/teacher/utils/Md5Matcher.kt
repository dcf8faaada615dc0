/*
 * Rx Function that returns true when the stored md5 matches the md5 in apkDownloadCallback's
 * appInfo, as compared by AppUpdateManager.isMatchingApkName.
 */
package com.liulishuo.kion.teacher.utils

import io.reactivex.functions.Function

/**
 * desc   :  对比 MD5 信息,相同返回true
 */
internal class Md5Matcher constructor(private val md5: String,
                                      private val apkDownloadCallback: ApkDownloadCallback) : Function<String, Boolean> {
    override fun apply(appInfo: String): Boolean {
        return AppUpdateManager.isMatchingApkName(this.md5, apkDownloadCallback.appInfo.md5)
    }
}
