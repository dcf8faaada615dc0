/*
 * Wraps PrefsProvider with typed put, get, remove, contains and clear calls keyed by SPKeyEnum.
 * Every public method comes as a Default/User pair that passes a flag to a private helper, and the
 * flag selects the store. The store is looked up again on each call, so user-scoped calls follow
 * whichever user is logged in at that moment. All writes go through apply(), which commits in the
 * background; this process sees the change at once.
 */
package com.liulishuo.kion.teacher.utils.sp

object SharedPrefs {

    /**
     * The store is resolved on every call and never cached, so a change of user id takes effect
     * for the next operation.
     */
    private fun prefs(isUser: Boolean = false) = PrefsProvider.getPrefs(isUser)

    private fun getAllValues(isUser: Boolean) = prefs(isUser).all

    /**
     * Wipes every key in the chosen store, not only keys listed in SPKeyEnum.
     */
    private fun clearPrefs(isUser: Boolean) {
        val editor = prefs(isUser).edit()
        editor.clear()
        editor.apply()
    }

    fun clearDefault() {
        clearPrefs(false)
    }

    fun clearUser() {
        clearPrefs(true)
    }

    fun getAllDefault(): Map<String, *> {
        return getAllValues(false)
    }

    fun getAllUser(): Map<String, *> {
        return getAllValues(true)
    }

    fun putDefault(spKey: SPKeyEnum, value: Any? = null) {
        putValue(false, spKey, value)
    }

    fun putUser(key: SPKeyEnum, value: Any? = null) {
        putValue(true, key, value)
    }

    /**
     * The Kotlin type of value picks the typed setter. Other types, including Double and null, are
     * stored through toString(). For example, 2.5 becomes the string "2.5", and a null value
     * becomes the string "null".
     */
    private fun putValue(isUser: Boolean, spKey: SPKeyEnum, value: Any? = null) {
        val edit = prefs(isUser).edit()
        val key = spKey.key
        when (value) {
            is String -> edit.putString(key, value)
            is Int -> edit.putInt(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is Float -> edit.putFloat(key, value)
            is Long -> edit.putLong(key, value)
            else -> edit.putString(key, value.toString())
        }
        // apply() updates memory at once and writes to disk later, so the call doesn't block.
        edit.apply()
    }

    fun removeDefault(spKey: SPKeyEnum) {
        removeValue(false, spKey)
    }

    fun removeUser(spKey: SPKeyEnum) {
        removeValue(true, spKey)
    }

    /**
     * Removing an absent key does nothing, and getters then return their default.
     */
    private fun removeValue(isUser: Boolean, spKey: SPKeyEnum) {
        val edit = prefs(isUser).edit()
        edit.remove(spKey.key)
        edit.apply()
    }

    fun getDefault(spKey: SPKeyEnum, defaultValue: Any): Any? {
        return readValue(false, spKey, defaultValue)
    }

    fun getUser(spKey: SPKeyEnum, defaultValue: Any): Any? {
        return readValue(true, spKey, defaultValue)
    }

    /**
     * The type of defaultValue decides which getter runs, so callers must pass a default of the
     * type that was stored. For example, reading a key stored as an Int with a String default
     * makes SharedPreferences throw ClassCastException. A default of any other type, such as
     * Double, returns null without reading the store.
     */
    private fun readValue(isUser: Boolean, spKey: SPKeyEnum, defaultValue: Any): Any? {
        val sp = prefs(isUser)
        val key = spKey.key
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            else -> null
        }
    }

    fun getDefaultString(spKey: SPKeyEnum, defaultValue: String): String? {
        return readString(false, spKey, defaultValue)
    }

    fun getUserString(spKey: SPKeyEnum, defaultValue: String): String? {
        return readString(true, spKey, defaultValue)
    }

    /**
     * The result is nullable because getString may return null, even when a non-null default is
     * passed.
     */
    private fun readString(isUser: Boolean, spKey: SPKeyEnum, defaultValue: String): String? {
        return prefs(isUser).getString(spKey.key, defaultValue)
    }

    fun getDefaultBoolean(spKey: SPKeyEnum, defaultValue: Boolean): Boolean {
        return readBoolean(false, spKey, defaultValue)
    }

    fun getUserBoolean(spKey: SPKeyEnum, defaultValue: Boolean): Boolean {
        return readBoolean(true, spKey, defaultValue)
    }

    /**
     * Like the other typed readers, this throws ClassCastException if the key holds a different
     * type.
     */
    private fun readBoolean(isUser: Boolean, spKey: SPKeyEnum, defaultValue: Boolean): Boolean {
        return prefs(isUser).getBoolean(spKey.key, defaultValue)
    }

    fun getDefaultFloat(spKey: SPKeyEnum, defaultValue: Float): Float {
        return readFloat(false, spKey, defaultValue)
    }

    fun getUserFloat(spKey: SPKeyEnum, defaultValue: Float): Float {
        return readFloat(true, spKey, defaultValue)
    }

    private fun readFloat(isUser: Boolean, spKey: SPKeyEnum, defaultValue: Float): Float {
        return prefs(isUser).getFloat(spKey.key, defaultValue)
    }

    fun getDefaultInt(spKey: SPKeyEnum, defaultValue: Int): Int {
        return readInt(false, spKey, defaultValue)
    }

    fun getUserInt(spKey: SPKeyEnum, defaultValue: Int): Int {
        return readInt(true, spKey, defaultValue)
    }

    private fun readInt(isUser: Boolean, spKey: SPKeyEnum, defaultValue: Int): Int {
        return prefs(isUser).getInt(spKey.key, defaultValue)
    }

    fun getDefaultLong(spKey: SPKeyEnum, defaultValue: Long): Long {
        return readLong(false, spKey, defaultValue)
    }

    fun getUserLong(spKey: SPKeyEnum, defaultValue: Long): Long {
        return readLong(true, spKey, defaultValue)
    }

    private fun readLong(isUser: Boolean, spKey: SPKeyEnum, defaultValue: Long): Long {
        return prefs(isUser).getLong(spKey.key, defaultValue)
    }

    fun containsDefault(spKey: SPKeyEnum): Boolean {
        return containsKey(false, spKey)
    }

    fun containsUser(spKey: SPKeyEnum): Boolean {
        return containsKey(true, spKey)
    }

    /**
     * Reports whether the key exists at all, whatever the type of its value.
     */
    private fun containsKey(isUser: Boolean, spKey: SPKeyEnum): Boolean {
        return prefs(isUser).contains(spKey.key)
    }
}
