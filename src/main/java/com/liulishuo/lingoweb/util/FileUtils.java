package com.liulishuo.lingoweb.util;

import com.liulishuo.lingoweb.AppLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * File helpers of the web cache: the serialized config file, package checksums and quiet closing.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The object serialized at path, or null when the file is missing or unreadable.
     */
    public static Object readObject(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            AppLogger.error("readObject " + path, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes to a temporary file first, so a crash mid-write leaves the previous object in place.
     */
    public static boolean writeObject(Object object, String path) {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(tmp));
            out.writeObject(object);
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (Exception e) {
            AppLogger.error("writeObject " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Lower-case hex md5 of the file's bytes, or null when it can't be read.
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            return HashUtil.hex(digest.digest());
        } catch (Exception e) {
            AppLogger.error("md5 " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }
}
