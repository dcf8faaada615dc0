package com.liulishuo.kion.teacher.basic

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * Device and app identity sent with every request: the device id (ANDROID_ID, or an id made once
 * and kept when the device has none), a second id kept per install (sDeviceId), the app version
 * and the user agent.
 */
object BaseContextHelper {

    private const val PREFS_NAME = "device"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_S_DEVICE_ID = "s_device_id"

    private fun storedId(context: Context, key: String): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(key, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(key, it).apply()
        }
    }

    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return if (androidId.isNullOrEmpty()) storedId(context, KEY_DEVICE_ID) else androidId
    }

    fun getSdeviceId(context: Context): String = storedId(context, KEY_S_DEVICE_ID)

    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getUserAgent(context: Context): String =
        "KionTeacher/${getAppVersion(context)} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"
}
