package com.liulishuo.kion.teacher.basic

import android.content.Context
import com.liulishuo.kion.teacher.BaseApplication

/**
 * Settings of the test build, kept in the preferences file "debug_config": the backend
 * environment chosen on the login screen and the web offline-cache switch of the debug screen.
 */
object DebugConfig {

    private const val PREFS_NAME = "debug_config"
    private const val KEY_ENV = "env"
    private const val KEY_LINGO_WEB_CACHE = "lingo_web_offline_cache"

    private fun prefs() =
        BaseApplication.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var env: AppEnv
        get() = prefs().getString(KEY_ENV, null)
            ?.let { name -> AppEnv.values().firstOrNull { it.name == name } }
            ?: AppEnv.STAGING
        set(value) = prefs().edit().putString(KEY_ENV, value.name).apply()

    var isLingoWebOfflineCacheEnabled: Boolean
        get() = prefs().getBoolean(KEY_LINGO_WEB_CACHE, true)
        set(value) = prefs().edit().putBoolean(KEY_LINGO_WEB_CACHE, value).apply()
}
