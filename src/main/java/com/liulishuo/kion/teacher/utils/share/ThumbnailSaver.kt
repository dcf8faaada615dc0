/*
 * Turns a Base64 image data URI into a file in the external cache and returns the file's absolute
 * path. It returns an empty string when the input is empty, is not a Base64 image data URI, or
 * cannot be saved.
 */
package com.liulishuo.kion.teacher.utils.share

import android.content.Context
import android.util.Base64
import com.liulishuo.kion.teacher.utils.TeacherLog
import java.io.File
import java.util.UUID

object ThumbnailSaver {

    private fun decodeBase64Image(encodedImage: String) : ByteArray? {
        // Accepts only strings shaped like data:image/png;base64,... where the part before the
        // first comma must end with ;base64 and only the part after it is decoded; anything else
        // yields null.
        if (encodedImage.startsWith(DATA_IMAGE_PREFIX)) {
            val index = encodedImage.indexOf(',')
            if (index != -1) {
                val prefix = encodedImage.substring(0, index)
                if (prefix.endsWith(BASE64_MARKER)) {
                    val data = encodedImage.substring(index + 1)
                    return Base64.decode(data, Base64.DEFAULT)
                }
            }
        }
        return null
    }

    fun saveThumbnail(context: Context, base64EncodedString: String?) : String {
        if (base64EncodedString.isNullOrEmpty()) {
            return ""
        }
        var thumbnailPath = ""
        try {
            val thumbnailBytes = decodeBase64Image(base64EncodedString)
            if (thumbnailBytes != null) {
                // A random UUID keeps each share's file name unique.
                val thumbnailFile = File(context.externalCacheDir?.absolutePath, THUMBNAIL_FILE_PREFIX + UUID.randomUUID() + PNG_EXTENSION)
                thumbnailFile.writeBytes(thumbnailBytes)
                thumbnailPath = thumbnailFile.absolutePath
            }
        } catch (e: Exception) {
            TeacherLog.error("saveThumbnail e = $e ")
        }
        return thumbnailPath
    }

    private const val DATA_IMAGE_PREFIX = "data:image"
    private const val BASE64_MARKER = ";base64"

    private const val THUMBNAIL_FILE_PREFIX = "share_thumbnail_"
    private const val PNG_EXTENSION = ".png"
}
