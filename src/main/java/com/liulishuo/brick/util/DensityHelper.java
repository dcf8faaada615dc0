package com.liulishuo.brick.util;

import android.content.res.Resources;

public class DensityHelper {

    /**
     * dp to whole pixels at the screen's density, rounded: 100dp at density 3 is 300.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
