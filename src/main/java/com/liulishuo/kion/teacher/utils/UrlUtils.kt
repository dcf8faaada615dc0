package com.liulishuo.kion.teacher.utils

import android.net.Uri
import android.webkit.URLUtil
import java.io.File

object UrlUtils {
    fun getHost(url: String): String {
        return Uri.parse(url)?.host ?: ""
    }

    /**
     * Order matters: file URLs, then network URLs, then anything containing a path separator
     * becomes a file Uri. Null, empty or separator-free input gives an empty Uri.
     */
    fun toUri(url: String?): Uri {
        return when {
            URLUtil.isFileUrl(url) -> Uri.parse(url)
            URLUtil.isNetworkUrl(url) -> Uri.parse(url)
            url?.contains(File.separatorChar) == true -> Uri.fromFile(File(url))
            url.isNullOrEmpty() -> Uri.parse("")
            else -> Uri.parse("")
        }
    }
}
