/*
 * Deletes by path through FileUtils; a null path gives false.
 */
package com.liulishuo.brick.util;

public class FileHelper {

    public static boolean delete(String path) {
        return FileUtils.delete(path);
    }
}
