/*
 * Reads the versionName through DeviceUtils, "" when it cannot be read.
 */
package com.liulishuo.brick.util;

import android.content.Context;

public class AppVersionUtil {

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }
}
