/*
 * Adapts Android SharedPreferences to the ConfigStore interface. Reads go straight to the
 * preferences, and all writes made in one edit call are grouped into a single editor.
 */
package com.liulishuo.thanossdk

import android.content.SharedPreferences

class SharedPrefsStorage(val sharedPreferences: SharedPreferences): ConfigStore {
    /**
     * Opens one editor, lets the callback stage changes through an EditorWrapper, then applies
     * them together. Apply writes to disk asynchronously, and if the callback throws, apply is
     * never reached and the staged changes are lost.
     */
    override fun edit(x: (ConfigStore.Editor) -> Unit) {
        val edit = sharedPreferences.edit()
        x.invoke(EditorWrapper(edit))
        edit.apply()
    }

    override fun contains(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    /**
     * Returns defValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return sharedPreferences.getFloat(key, defValue)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    override fun getString(key: String, defValue: String?): String? {
        return sharedPreferences.getString(key, defValue)
    }

    /**
     * Only forwards calls, so nothing staged here is visible to readers until edit calls apply.
     */
    class EditorWrapper(val editor: android.content.SharedPreferences.Editor):
        ConfigStore.Editor {
        /**
         * When SharedPreferences applies the changes, a clear runs before the staged puts,
         * whatever order they were called in.
         */
        override fun clear() {
            editor.clear()
        }

        override fun putBoolean(key: String, value: Boolean) {
            editor.putBoolean(key, value)
        }

        override fun putFloat(key: String, value: Float) {
            editor.putFloat(key, value)
        }

        override fun putInt(key: String, value: Int) {
            editor.putInt(key, value)
        }

        override fun putLong(key: String, value: Long) {
            editor.putLong(key, value)
        }

        override fun putString(key: String, value: String) {
            editor.putString(key, value)
        }

        override fun remove(key: String) {
            editor.remove(key)
        }
    }
}
