package com.liulishuo.lingoweb.util;

import android.content.Context;
import android.provider.Settings;

public final class LingoWebUtils {

    private LingoWebUtils() {
    }

    /**
     * The id the web layer knows this device by: its ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
