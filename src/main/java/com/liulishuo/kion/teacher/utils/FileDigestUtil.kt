package com.liulishuo.kion.teacher.utils

import java.io.File
import java.security.MessageDigest

/**
 * Digests of files.
 */
object FileDigestUtil {
    /** The MD5 of the file's bytes as lower-case hex. */
    fun getDigest(path: String?): String {
        val md5 = MessageDigest.getInstance("MD5")
        File(path!!).inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                md5.update(buffer, 0, n)
            }
        }
        return md5.digest().joinToString("") { "%02x".format(it) }
    }
}
