/*
 * Routes the SDK's own diagnostic logging to android.util.Log, gated by two flags: staging, set
 * through init, and enabled, set through setEnabled. Both start false, so nothing is written until
 * both are turned on. The lazy variants all funnel into logLazy, which invokes the message block
 * only after the gate passes. This means building a costly message costs nothing when logging is
 * off.
 */
package com.liulishuo.thanossdk.utils

import android.util.Log

@Suppress("MemberVisibilityCanPrivate")
internal object ThanosSelfLog {

    /**
     * These are nullable, but every check compares against true, so null would count as off.
     */
    private var staging: Boolean? = false
    private var enabled: Boolean? = false

    fun init(isStaging: Boolean) {
        this.staging = isStaging
    }

    fun setEnabled(isEnabled: Boolean) {
        this.enabled = isEnabled
    }

    fun logVerbose(tag: String? = null, message: String?) {
        if (staging == true && enabled == true) {
            Log.v(tag ?: "ThanosSelfLog", message ?: "unknown")
        }
    }

    fun isStagingMode(): Boolean {
        return staging == true
    }

    /**
     * printRaw checks only staging and ignores the enabled flag.
     */
    fun printRaw(priority: Int, tag: String?, message: String?) {
        if (staging == true) {
            Log.println(priority + 1, tag ?: "unknown", message ?: "unknown")
        }
    }

    fun logVerboseLazy(tag: String? = null, messageBlock: () -> String?) {
        logLazy(LogLevel.V, tag, messageBlock)
    }

    fun logWarnLazy(tag: String? = null, messageBlock: () -> String?) {
        logLazy(LogLevel.W, tag, messageBlock)
    }

    fun logErrorLazy(tag: String? = null, messageBlock: () -> String?) {
        logLazy(LogLevel.E, tag, messageBlock)
    }

    fun logInfoLazy(tag: String? = null, messageBlock: () -> String?) {
        logLazy(LogLevel.I, tag, messageBlock)
    }

    fun logDebugLazy(tag: String? = null, messageBlock: () -> String?) {
        logLazy(LogLevel.D, tag, messageBlock)
    }

    /**
     * A null tag falls back to ThanosSelfLog and a null message to "unknown". For example,
     * logErrorLazy(null) { null } with both flags on writes "unknown" at error level under the tag
     * ThanosSelfLog.
     */
    private fun logLazy(logLevel: LogLevel, tag: String?, messageBlock: () -> String?) {
        if (staging == true && enabled == true) {
            val logTag = tag ?: "ThanosSelfLog"
            val message = messageBlock.invoke()
            when (logLevel) {
                LogLevel.V -> Log.v(logTag, message ?: "unknown")
                LogLevel.D -> Log.d(logTag, message ?: "unknown")
                LogLevel.I -> Log.i(logTag, message ?: "unknown")
                LogLevel.W -> Log.w(logTag, message ?: "unknown")
                LogLevel.E -> Log.e(logTag, message ?: "unknown")
            }
        }
    }

    enum class LogLevel {
        V, D, I, W, E
    }
}
