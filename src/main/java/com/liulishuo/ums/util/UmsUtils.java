package com.liulishuo.ums.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values the agent puts into each record and into the common data.
 */
public class UmsUtils {

    /** The device's time zone id, e.g. "Asia/Shanghai". */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** The record time, epoch milliseconds. */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /** The app's language as a tag, e.g. "zh-CN". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return (locale == null ? Locale.getDefault() : locale).toLanguageTag();
    }

    /** True on a build signed with test keys or with an su binary on the usual paths. */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** Whole seconds from start to end (epoch ms), e.g. 1000 and 4500 give 3. */
    public static int durationBetween(long start, long end) {
        return (int) ((end - start) / 1000);
    }
}
