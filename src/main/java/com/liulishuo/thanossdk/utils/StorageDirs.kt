/*
 * Locates the SDK's storage under the app's files directory and measures its size. getSdkDir
 * creates and caches a subdirectory of files/thanos named by NetworkUtils.getName, and also
 * records the thanos base directory. getDirSize reads that base directory, so it returns null
 * until getSdkDir has run once in the process.
 */
package com.liulishuo.thanossdk.utils

import android.annotation.TargetApi
import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicLong

internal object StorageDirs {
    /**
     * Cached path to the thanos sdk dir.
     */
    private var cachedPath: String? = null

    /**
     * Base dir of thanos files.
     */
    private var baseDir: File? = null

    private fun buildBaseDir(context: Context): File =
        File(context.filesDir, "thanos")

    /**
     * java.nio.file is only available from API level 26, so older devices use the recursive
     * listing instead.
     */
    private fun computeSize(file: File): Long =
        if (android.os.Build.VERSION.SDK_INT < 26) {
            computeSizeLegacy(file)
        } else {
            computeSizeWalk(file)
        }

    /**
     * Adds up file lengths and recurses into every entry that is not a regular file. A directory
     * whose listing returns null contributes 0, and a path that is neither a file nor a directory
     * adds nothing.
     */
    private fun computeSizeLegacy(file: File): Long {
        file.canonicalPath
        var size = 0L
        if (file.isDirectory) {
            val files = file.listFiles() ?: return size
            for (f in files) {
                if (f.isFile) {
                    size += f.length()
                } else {
                    size += computeSizeLegacy(f)
                }
            }
        } else {
            if (file.isFile) {
                size += file.length()
            }
        }
        return size
    }

    @TargetApi(26)
    private fun computeSizeWalk(dir: File): Long {
        val path = dir.toPath()
        val size = AtomicLong(0)
        try {
            // DirectorySizeVisitor always continues past failures, so an IOException here is
            // treated as impossible and rethrown as an AssertionError.
            Files.walkFileTree(path, DirectorySizeVisitor(size))
        } catch (e: IOException) {
            throw AssertionError("walkFileTree will not throw IOException if the FileVisitor does not")
        }
        return size.get()
    }

    fun getTempInfoFile(context: Context): File =
        File(context.filesDir, "thanos-info.tmp")

    /**
     * The first call fixes the path, and later calls return the cached path even when given
     * another Context.
     */
    fun getSdkDir(context: Context): String {
        if (cachedPath != null) {
            return cachedPath as String
        }

        baseDir = buildBaseDir(context)
        val subdir = NetworkUtils.getName(context)
        val targetDir = File(baseDir, subdir)
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        cachedPath = targetDir.absolutePath

        return cachedPath as String
    }

    fun getDirSize(): Long? {
        return baseDir?.let {
            computeSize(it)
        }
    }
}
