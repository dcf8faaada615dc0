/*
 * Reads the app's version code and name through DeviceUtils, which supplies the 0 and ""
 * fallbacks.
 */
package com.liulishuo.brick.util;

import android.content.Context;

public class AppUtils {

    public static int getVersionCode(Context context) {
        return DeviceUtils.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }
}
