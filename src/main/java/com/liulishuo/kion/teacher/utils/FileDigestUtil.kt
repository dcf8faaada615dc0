package com.liulishuo.kion.teacher.utils

import com.liulishuo.lingoweb.util.FileUtils
import java.io.File
import java.io.IOException

/**
 * Digests of files.
 */
object FileDigestUtil {
    /** The MD5 of the file's bytes as lower-case hex. */
    fun getDigest(path: String?): String =
        FileUtils.md5(File(path!!)) ?: throw IOException("cannot read $path")
}
