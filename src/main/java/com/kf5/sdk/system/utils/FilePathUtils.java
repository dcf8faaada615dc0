/*
 * Returns the absolute path of kf5/compress under the app's cache directory, creating missing
 * folders first.
 */
package com.kf5.sdk.system.utils;

import android.content.Context;

import java.io.File;

public class FilePathUtils {
    public static String getCompressDir(Context context) {
        File dir = new File(context.getCacheDir(), "kf5/compress");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
