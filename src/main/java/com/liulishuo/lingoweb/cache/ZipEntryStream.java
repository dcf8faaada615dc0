package com.liulishuo.lingoweb.cache;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * A zip entry's stream that closes its zip file with it.
 */
public class ZipEntryStream extends FilterInputStream {

    private final ZipFile zipFile;

    public ZipEntryStream(InputStream in, ZipFile zipFile) {
        super(in);
        this.zipFile = zipFile;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            zipFile.close();
        }
    }
}
