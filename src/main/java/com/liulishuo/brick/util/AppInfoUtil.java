package com.liulishuo.brick.util;

import android.content.Context;

public class AppInfoUtil {

    /** The app's versionName. */
    public static String getAppVersion(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    /** The Android release, e.g. "10". */
    public static String getSystemVersion() {
        return DeviceUtils.getOsVersion();
    }
}
