/*
 * Defines a key-value configuration store with typed getters that take defaults, and writes that
 * go through an Editor handed to an edit block. getConfig backs the store with the private
 * SharedPreferences file "thanosConfig" through SharedPrefsStorage.
 */
package com.liulishuo.thanossdk

import android.content.Context

interface ConfigStore {
    interface Editor {
        fun putString(key: String, value: String)
        fun putInt(key: String, value: Int)
        fun putLong(key: String, value: Long)
        fun putFloat(key: String, value: Float)
        fun putBoolean(key: String, value: Boolean)
        fun clear()
        fun remove(key: String)
    }

    fun contains(key: String): Boolean
    fun getString(key: String, defValue: String?): String?
    fun getInt(key: String, defValue: Int): Int
    fun getLong(key: String, defValue: Long): Long
    fun getFloat(key: String, defValue: Float): Float
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun edit(block: (Editor) -> Unit)

    companion object {
        // Each call builds a new SharedPrefsStorage wrapper over the same named preferences file.
        fun getConfig(context: Context): ConfigStore {
            val appPref = context.getSharedPreferences(
                "thanosConfig",
                Context.MODE_PRIVATE
            )
            return SharedPrefsStorage(appPref)
        }
    }
}
