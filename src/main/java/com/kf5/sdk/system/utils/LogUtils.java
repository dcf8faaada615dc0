/*
 * Writes debug and info messages to the Android log under the fixed tag KF5.
 */
package com.kf5.sdk.system.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "KF5";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
