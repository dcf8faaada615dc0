package com.liulishuo.brick.util;

import android.content.Context;

public class ConnectivityHelper {

    /**
     * True when the active network is connected (not only connecting).
     */
    public static boolean isConnected(Context context) {
        return NetWorkHelper.isNetworkAvailable(context);
    }
}
