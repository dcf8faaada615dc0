/*
 * Reports device and app details for the SDK: the app's version name, the Android release, a
 * readable device name and the processor count, each with a fallback value.
 */
package com.liulishuo.thanossdk.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

object DeviceInfo {
    /**
     * Upper-cases only the first character and leaves the rest unchanged, so "pixel 5" becomes
     * "Pixel 5". A null or empty input gives an empty string.
     */
    private fun capitalize(str: String?): String {
        if (str == null || str.length == 0) {
            return ""
        }
        val first = str[0]
        return if (Character.isUpperCase(first)) {
            str
        } else Character.toUpperCase(first).toString() + str.substring(1)
    }

    @SuppressLint("NewApi")
    fun getAppVersionName(context: Context): String {
        // This default is returned when the package lookup throws, after the stack trace is
        // printed.
        var versionName = "unknown"
        try {
            val info = context
                .packageManager
                .getPackageInfo(context.packageName, 0)
            versionName = info.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionName
    }

    fun getAndroidVersion(): String {
        return "" + Build.VERSION.RELEASE
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Avoids repeating the maker when the model already starts with it. Manufacturer acme with
        // model "acme X1" gives "Acme X1", while acme with model "Z2" gives "Acme Z2".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    fun getCpuCount():Int {
        val processors = Runtime.getRuntime().availableProcessors()
        // Falls back to 5 when the runtime reports zero or fewer processors.
        return if (processors <= 0) 5 else processors //默认给5
    }
}
