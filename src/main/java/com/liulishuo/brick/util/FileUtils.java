package com.liulishuo.brick.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. A null or missing file is ignored.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * The directory part of a file path, e.g. "/a/b" for "/a/b/c.apk" ("" when there is none).
     */
    public static String getDirectory(String path) {
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }
}
