/*
 * Input stream that first returns bytes already read from a response and then continues with the
 * unread rest of it. Each byte taken from the source is appended to the recorded buffer. All reads
 * are synchronized and go one byte at a time through read().
 */
package com.liulishuo.lingoweb;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ReplayInputStream extends InputStream {

    // 原始流
    private BufferedInputStream source;
    // 回放缓存
    private BufferedInputStream replay;
    // 临时记录的缓存
    private ByteArrayOutputStream recorded;

    /**
     * Each flag is true when its stream is absent or used up, so a null constructor argument
     * leaves its flag true.
     */
    private boolean sourceFinished = true;

    private boolean bufferFinished = true;

    ReplayInputStream(ByteArrayOutputStream buffer, BufferedInputStream source) {
        if (source != null) {
            this.source = source;
            sourceFinished = false;
        }
        if (buffer != null) {
            recorded = buffer;
            // Replays a copy taken at this moment; bytes written to the buffer later are not
            // replayed.
            replay = new BufferedInputStream(new ByteArrayInputStream(buffer.toByteArray()));
            bufferFinished = false;
        } else {
            recorded = new ByteArrayOutputStream();
        }
    }


    @Override
    public void close() throws IOException {
        // Closes both streams even if the first close fails. If both fail, the source's exception
        // is the one thrown. Fields are nulled, so later reads return -1.
        Throwable exc = null;
        try {
            if (replay != null)
                replay.close();
        } catch (Throwable t) {
            exc = t;
        } finally {
            replay = null;
        }
        try {
            if (source != null)
                source.close();
        } catch (Throwable t) {
            exc = t;
        } finally {
            source = null;
        }
        recorded = null;
        if (exc != null) {
            if (exc instanceof IOException)
                throw (IOException) exc;
            else
                throw new IOException(exc);
        }
    }

    @Override
    public synchronized int read() throws IOException {
        try {
            int result = -1;
            // Once replay returns -1 it is never read again. With 3 recorded bytes and 2 left in
            // the source, five reads return data and the sixth returns -1.
            if (replay != null && !bufferFinished)
                result = replay.read();
            if (-1 == result) {
                bufferFinished = true;
                if (source != null && !sourceFinished) {
                    result = source.read();
                    if (-1 != result)
                        recorded.write(result);
                    else
                        sourceFinished = true;
                }
            }
            return result;
        } catch (Throwable t) {
            if (t instanceof IOException)
                throw (IOException) t;
            else
                throw new IOException(t);
        }
    }

    @Override
    public synchronized int read(@NonNull byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public synchronized int read(@NonNull byte[] b, int off, int len) throws IOException {
        // Same bounds rules as InputStream: a negative off or len, or a range past the array end,
        // throws.
        if ((off | len) < 0 || off > b.length || b.length - off < len)
            throw new ArrayIndexOutOfBoundsException();
        int i;
        for (i = 0; i < len; i++) {
            int tmp;
            try {
                tmp = read();
            } catch (IOException ex) {
                // An error after some bytes were copied is held back and the partial count
                // returned. A len of 0 returns 0.
                if (i == 0)
                    throw ex;
                return i;
            }
            if (tmp == -1)
                return i == 0 ? -1 : i;
            b[off + i] = (byte) tmp;
        }
        return len;
    }
}
