// Stand-in for the Thanos SDK's JNI library (ThanosNative), whose native .so is not available:
// the same log-file work done in Java. Each message is appended to the current log file of the
// folder given to thanosInit as a record [4-byte big-endian length][message bytes]; a file is
// closed once it reaches the size limit, or when the files are fetched for upload.
package com.liulishuo.thanossdk.thanosnative;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ThanosNative {

    private static final String SUFFIX = ".thanos";

    private static File dir;
    private static int maxSize;
    private static File current;
    private static DataOutputStream out;
    private static int sequence;

    private ThanosNative() {
    }

    /** Opens the log folder and drops files older than validSeconds; 0 on success. */
    public static synchronized int thanosInit(String dirPath, int maxFileSize, int validSeconds) {
        File folder = new File(dirPath);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return -1;
        }
        closeCurrent();
        dir = folder;
        maxSize = maxFileSize;
        long oldest = System.currentTimeMillis() - validSeconds * 1000L;
        for (File file : logFiles()) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
        return 0;
    }

    public static synchronized void writeMessageData(byte[] data, int length) {
        if (dir == null) {
            return;
        }
        try {
            if (out == null) {
                current = new File(dir, System.currentTimeMillis() + "-" + (sequence++) + SUFFIX);
                out = new DataOutputStream(new FileOutputStream(current, true));
            }
            out.writeInt(length);
            out.write(data, 0, length);
            out.flush();
            if (maxSize > 0 && current.length() >= maxSize) {
                closeCurrent();
            }
        } catch (IOException e) {
            closeCurrent();
        }
    }

    /** Closes the file being written and hands back the paths of all log files, oldest first. */
    public static synchronized String[] fetchLogFile() {
        if (dir == null) {
            return null;
        }
        closeCurrent();
        List<String> paths = new ArrayList<>();
        for (File file : logFiles()) {
            if (file.length() > 0) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }

    public static synchronized void deleteLogFile(String path) {
        File file = new File(path);
        if (file.equals(current)) {
            closeCurrent();
        }
        file.delete();
    }

    public static synchronized void deleteAllLogFile() {
        closeCurrent();
        for (File file : logFiles()) {
            file.delete();
        }
    }

    public static synchronized void destroy() {
        closeCurrent();
        dir = null;
    }

    /** Fetches the log files as an upload would, without uploading them. */
    public static synchronized void simulateGoodFetchLogFile() {
        fetchLogFile();
    }

    /** Leaves a cut-off record (a length with no bytes after it) at the end of the current file. */
    public static synchronized void simulateBadFetchLogFile() {
        writeMessageData(new byte[0], 0);
        if (out != null) {
            try {
                out.writeInt(Integer.MAX_VALUE);
                out.flush();
            } catch (IOException ignored) {
            }
        }
        fetchLogFile();
    }

    private static List<File> logFiles() {
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(SUFFIX));
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return Arrays.asList(files);
    }

    private static void closeCurrent() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        out = null;
        current = null;
    }
}
