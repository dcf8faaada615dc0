package com.liulishuo.thanossdk.utils

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.util.concurrent.atomic.AtomicLong

/** Sums the size of each file in a directory tree. */
internal class DirectorySizeVisitor(private val size: AtomicLong) : SimpleFileVisitor<Path>() {
    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        // Only file sizes are added; directory entries themselves add nothing.
        size.addAndGet(attrs.size())
        return FileVisitResult.CONTINUE
    }

    /**
     * Every error hook returns CONTINUE. Unreadable entries are skipped, and walkFileTree does not
     * throw because of this visitor.
     */
    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
        println("skipped: $file ($exc)")
        // Skip folders that can't be traversed
        return FileVisitResult.CONTINUE
    }

    override fun postVisitDirectory(dir: Path, e: IOException?): FileVisitResult {
        if (e != null) println("had trouble traversing: $dir ($e)")
        // Ignore errors traversing a folder
        return FileVisitResult.CONTINUE
    }
}
