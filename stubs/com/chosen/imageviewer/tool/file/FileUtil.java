// Stand-in for the chosen image viewer's FileUtil: deletes a file or a folder with its content.
package com.chosen.imageviewer.tool.file;

import java.io.File;

public final class FileUtil {
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
