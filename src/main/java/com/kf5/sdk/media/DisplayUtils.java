/*
 * Screen-size helpers for chat layout, a lookup of the navigation bar height, and a builder for
 * query strings.
 */
package com.kf5.sdk.media;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

public class DisplayUtils {

    public static int getItemWidth(Context context){
        // On a 1080-pixel-wide screen: 1080 * 0.515625 = 556.875, truncated to 556.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.515625);
    }

    public static int getAvatarWidth(Context context) {
        // On a 1080-pixel-wide screen: 1080 * 0.2375 = 256.5, truncated to 256.
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.2375);
    }

    public static int getNavigationBarHeight(Context context){
        int navigationBarHeight = 0;
        try {
            Resources resources = context.getResources();
            // Reads the platform's own dimen resource; returns 0 when it is absent or when any
            // lookup throws.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(id);
            }
        }catch (Exception e){

        }
        return navigationBarHeight;
    }

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // Values that are null, empty or only whitespace are skipped. Each kept pair ends in
            // "&" and is not URL-encoded, so {a="1", b=" "} gives "a=1&".
            if(!TextUtils.isEmpty(params.get(key)) && !TextUtils.isEmpty(params.get(key).trim())){
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        return sb.toString();
    }
}
