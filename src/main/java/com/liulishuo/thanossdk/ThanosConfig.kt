/*
 * Declares the SDK's typed config keys, each binding a stored name and a default to a typed getter
 * and putter, and loads all of them from a JSON string. Reads go through read() and writes through
 * the Editor.write extension, and both only hand off to the key's PreferenceAccessor. loadFromJson
 * parses the JSON and writes every key in a single ConfigStore edit.
 */
package com.liulishuo.thanossdk

import com.liulishuo.thanossdk.utils.ThanosSelfLog
import org.json.JSONObject

/**
 * 接口地址
 */
@Suppress("UNCHECKED_CAST")
var host: PreferenceAccessor<String> = createKey(NamedKey("host", "https://api.example"),
    // a blank stored value is read as null; the backend stand-in (system property kion.backend),
    // when set, takes the place of every host
    { config: ConfigStore, key: String, def: String ->
        (System.getProperty("kion.backend") ?: config.getString(key, def)).takeIf { !it.isNullOrBlank() }
    } as (ConfigStore, String, String) -> String,
    { editor, key, value -> editor.putString(key, value) }
)

val needStop = createBooleanKey(NamedKey("needStop", false))

val needStopHeartbeat = createBooleanKey(NamedKey("needStopHeartbeat", false))

val onlyWifi = createBooleanKey(NamedKey("onlyWifi", false))

val ignoreCodeLog = createBooleanKey(NamedKey("ignoreCodeLog", false))

val heartbeatInterval = createIntKey(NamedKey("heartbeatInterval", 60))

val logFileMaxSize = createIntKey(NamedKey("logFileMaxSize", 500 * 1024))

val logFileValidTimeInterval = createIntKey(NamedKey("logFileValidTimeInterval", 5 * 24 * 3600))

fun <V> read(config: ConfigStore?, k: PreferenceAccessor<V>): V  {
    return k.read(config)
}

fun <V> ConfigStore.Editor.write(k: PreferenceAccessor<V>, value: V) {
    k.write(this, value)
}

/**
 * createBooleanKey and createIntKey differ only in which typed ConfigStore getter and Editor
 * putter they wrap.
 */
fun createBooleanKey(key: NamedKey<Boolean>): PreferenceAccessor<Boolean> {
    return createKey(key,
        { config, name, default -> config.getBoolean(name, default) },
        { editor, name, value -> editor.putBoolean(name, value)}
    )
}

fun createIntKey(key: NamedKey<Int>): PreferenceAccessor<Int> {
    return createKey(key,
        { config, name, default -> config.getInt(name, default) },
        { editor, name, value -> editor.putInt(name, value)}
    )
}

fun <V> createKey(
    key: NamedKey<V>,
    read: (ConfigStore, String, V) -> V?,
    write: (ConfigStore.Editor, String, V) -> Unit
): PreferenceAccessor<V> {
    // NamedKeyPreference takes write before read, the reverse of this function's parameter order.
    return NamedKeyPreference(key, write, read)
}

fun loadFromJson(config: ConfigStore, json: String?) {
    // Null or empty input changes nothing, and JSON that fails to parse throws here and is caught
    // below before any edit starts.
    if (json.isNullOrEmpty()) return
    try {
        val jsonObject = JSONObject(json)
        // Every field is written in one edit, so fields absent from the JSON are stored as 0,
        // false or "" rather than their declared defaults, except the two log file limits.
        config.edit {
            it.write(host, jsonObject.optString("host"))
            val hb = jsonObject.optInt("heartbeatInterval")
            // Values below 5 are raised to 5: a missing field reads as 0 and is stored as 5, 3
            // becomes 5, and 30 stays 30.
            it.write(heartbeatInterval, if (hb < 5) 5 else hb)
            it.write(needStop, jsonObject.optBoolean("needStop"))
            it.write(needStopHeartbeat, jsonObject.optBoolean("needStopHeartbeat"))
            it.write(ignoreCodeLog, jsonObject.optBoolean("ignoreCodeLog"))
            it.write(onlyWifi, jsonObject.optBoolean("onlyWifi"))
            it.write(logFileMaxSize, jsonObject.optInt("logFileMaxSize", 500 * 1024))
            it.write(logFileValidTimeInterval, jsonObject.optInt("logFileValidTimeInterval", 5 * 24 * 3600))
        }
    } catch (e: Exception) {
        // Only the exception message is logged, through the lazy debug logger, and the error is
        // not rethrown.
        ThanosSelfLog.logDebugLazy { e.message }
    }
}
