/*
 * Defines the SDK surface used by apps: setup through init, leveled logging, performance and error
 * reports, user id changes, interceptors, listeners, and flushing or uploading logs. Every member
 * has a default body, so an implementation overrides only what it supports. The default Unit
 * members evaluate ThanosApiHolder.noOp, init's default body is empty, and members that return
 * values return fixed placeholders.
 */
package com.liulishuo.thanossdk.api

import android.content.Context
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.callback.FragmentLifecycleListener
import com.liulishuo.thanossdk.callback.ThanosDataInterceptor
import java.io.IOException
import okhttp3.OkHttpClient
import okio.ByteString
import thanos.CommonProperty

interface ThanosSdkApi {



    fun setCommonPropertyCallback(callback: (CommonProperty) -> ByteArray): Unit = ThanosApiHolder.noOp

    fun setLogEnabled(enabled: Boolean): Unit = ThanosApiHolder.noOp

    /**
     * okHttpBuilder and thanosConfigApi have no defaults; userId defaults to null and isStaging to
     * false.
     */
    fun init(
        context: Context,
        appId: String,
        deviceId: String,
        appSecret: String,
        userId: Long? = null,
        okHttpBuilder: OkHttpClient.Builder,
        isStaging: Boolean = false,
        thanosConfigApi: ThanosConfig
    ) {}

    fun stop(): Unit = ThanosApiHolder.noOp

    fun enableCrashReporting(): Unit = ThanosApiHolder.noOp

    /**
     * Callers may omit the location, in which case funcLine is -1 and fileName and funcName are
     * "unknown"; the other four level methods follow the same pattern.
     */
    fun logVerbose(tag: String?, message: String?, funcLine: Int = -1, fileName: String? = "unknown", funcName: String? = "unknown"): Unit = ThanosApiHolder.noOp

    fun logDebug(tag: String?, message: String?, funcLine: Int = -1, fileName: String? = "unknown", funcName: String? = "unknown"): Unit = ThanosApiHolder.noOp
    fun logInfo(tag: String?, message: String?, funcLine: Int = -1, fileName: String? = "unknown", funcName: String? = "unknown"): Unit = ThanosApiHolder.noOp
    fun logWarning(tag: String?, message: String?, funcLine: Int = -1, fileName: String? = "unknown", funcName: String? = "unknown"): Unit = ThanosApiHolder.noOp
    fun logError(tag: String?, message: String?, funcLine: Int = -1, fileName: String? = "unknown", funcName: String? = "unknown"): Unit = ThanosApiHolder.noOp

    /**
     * attributes defaults to an empty map, so callers may pass only domain, action and duration.
     */
    fun writeCustomPerformance(
        domain: String,
        action: String,
        duration: Double,
        attributes: Map<String, String> = mapOf()
    ): Unit = ThanosApiHolder.noOp

    fun reportError(domain: String, code: Int, errorDescription: String): Unit = ThanosApiHolder.noOp

    /**
     * userId defaults to null, so calling with only a context passes no user id.
     */
    fun updateUserId(context: Context, userId: Long? = null): Unit = ThanosApiHolder.noOp

    @Throws(IOException::class)
    fun getUserId(): Long? = -1L

    /**
     * Defaults to true, so an implementation that does not override this reports itself enabled.
     */
    fun isEnabled(): Boolean = true

    fun addDataInterceptor(thanosDataIntercept: ThanosDataInterceptor): Unit = ThanosApiHolder.noOp

    /**
     * When not overridden, these return "nothing" for the version and null for the config.
     */
    fun getSdkVersion(): String = "nothing"
    fun getConfig(): ThanosConfig? { return null }

    /**
     * Unlike the public log methods, level and category here are required non-null Ints.
     */
    fun writeClientLogDataFromLogX(logType: Int, tag: String?, message: String?, funcLine: Int = -1, fileName: String? = "unknown", funcName: String? = "unknown", level: Int, category: Int): Unit = ThanosApiHolder.noOp
    fun writeProtoMessage(messageName: String, protoBytes: ByteString): Unit = ThanosApiHolder.noOp

    fun flushLogs(): Unit = ThanosApiHolder.noOp
    fun uploadLogs(): Unit = ThanosApiHolder.noOp

    fun addApplicationStateListener(applicationStateListener: ApplicationStateListener): Unit = ThanosApiHolder.noOp
    /**
     * The default is null, not an empty list, so callers must check for null before iterating or
     * adding.
     */
    fun getFragmentListeners(): MutableList<FragmentLifecycleListener>? { return null }


    /** ---------- Utils ---------- **/
    fun simulateGoodFetchLogFile(): Unit = ThanosApiHolder.noOp
    fun simulateBadFetchLogFile(): Unit = ThanosApiHolder.noOp
}
