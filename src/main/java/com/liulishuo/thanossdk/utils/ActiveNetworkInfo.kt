package com.liulishuo.thanossdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import com.liulishuo.thanossdk.AppContextHolder

/**
 * The network the app is on now, read through the context kept by AppContextHolder.
 */
@Suppress("DEPRECATION")
object ActiveNetworkInfo {

    private fun activeNetwork(): NetworkInfo? {
        val cm = AppContextHolder.applicationContext
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return cm?.activeNetworkInfo?.takeIf { it.isConnected }
    }

    /** "WIFI", "MOBILE", another transport name, or "NONE" when offline. */
    fun getNetworkState(): String = activeNetwork()?.typeName ?: "NONE"

    /** The mobile data technology (e.g. "LTE"), "" off mobile data, "unknown" when not known. */
    fun getRadioAccessTechnology(): String {
        val info = activeNetwork() ?: return ""
        if (info.type != ConnectivityManager.TYPE_MOBILE) return ""
        return info.subtypeName?.takeIf { it.isNotEmpty() } ?: "unknown"
    }

    fun getNetworkOperatorName(): String {
        val tm = AppContextHolder.applicationContext
            ?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.networkOperatorName?.takeIf { it.isNotEmpty() } ?: "unknown"
    }

    fun isInWifi(): Boolean = activeNetwork()?.type == ConnectivityManager.TYPE_WIFI

    /** Whether the host is an IPv4 or IPv6 literal, which needs no DNS lookup. */
    fun ipAddress(host: String?): Boolean {
        if (host.isNullOrEmpty()) return false
        return host.contains(':') || host.matches(Regex("\\d{1,3}(\\.\\d{1,3}){3}"))
    }
}
