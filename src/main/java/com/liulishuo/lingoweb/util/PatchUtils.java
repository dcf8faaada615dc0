/*
 * Rebuilds a file from an old copy and a bsdiff patch using jbsdiff: both inputs are read fully
 * into memory, then the patched bytes are written to the output file.
 */
package com.liulishuo.lingoweb.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

public final class PatchUtils {

    private PatchUtils() {
    }

    /**
     * Applies a bsdiff patch (BSDIFF40) to oldFile and writes the result to newFile.
     */
    public static void patch(File oldFile, File patchFile, File newFile) throws Exception {
        // Memory use grows with both file sizes, since jbsdiff works on whole byte arrays.
        byte[] old = read(oldFile);
        byte[] patch = read(patchFile);
        OutputStream out = new FileOutputStream(newFile);
        try {
            // A malformed patch throws here; newFile is still closed but may be left partly
            // written.
            Patch.patch(old, patch, out);
        } finally {
            out.close();
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1, so a file of any length loads in full.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
