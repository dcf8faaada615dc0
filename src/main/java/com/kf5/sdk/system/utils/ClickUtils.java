package com.kf5.sdk.system.utils;

import android.os.SystemClock;
import android.view.View;

public class ClickUtils {
    private static int lastViewId;
    private static long lastClickTime;

    /** True for a second click on the same view within half a second. */
    public static boolean isFastClick(View view) {
        long now = SystemClock.uptimeMillis();
        long since = now - lastClickTime;
        boolean fast = view.getId() == lastViewId && since >= 0 && since < 500;
        lastViewId = view.getId();
        lastClickTime = now;
        return fast;
    }
}
