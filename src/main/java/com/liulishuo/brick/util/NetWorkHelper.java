/*
 * Classifies the active network for analytics and connectivity checks. getNetWorkType reads the
 * ConnectivityManager's active NetworkInfo and maps it to a NetWorkType, whose int code comes from
 * toInt. isNetworkAvailable only asks whether that result is anything but NET_INVALID. So a
 * connected link of unknown type still counts as available.
 */
package com.liulishuo.brick.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkHelper {

    /**
     * The kind of the active network; its code is what analytics records carry.
     */
    public enum NetWorkType implements IntValued {
        /**
         * Each constant's code is given explicitly, so stored records keep the same number even if
         * the constants are reordered.
         */
        NET_INVALID(0), NET_WIFI(1), NET_2G(2), NET_3G(3), NET_4G(4), NET_UNKNOWN(5);

        private final int code;

        NetWorkType(int code) {
            this.code = code;
        }

        @Override
        public int toInt() {
            return code;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetWorkType(context) != NetWorkType.NET_INVALID;
    }

    public static NetWorkType getNetWorkType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or a network that is only connecting all give
        // NET_INVALID.
        if (info == null || !info.isConnected()) {
            return NetWorkType.NET_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetWorkType.NET_WIFI;
        }
        // Any other link type, such as Ethernet or Bluetooth, gives NET_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetWorkType.NET_UNKNOWN;
        }
        // Mobile subtypes are grouped by generation. A subtype not listed here, such as
        // NETWORK_TYPE_NR, falls through to NET_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetWorkType.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetWorkType.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetWorkType.NET_4G;
            default:
                return NetWorkType.NET_UNKNOWN;
        }
    }
}
