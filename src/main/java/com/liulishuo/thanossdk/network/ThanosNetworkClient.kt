/*
 * Sends log file uploads and config fetches through one OkHttpClient built from the caller's
 * builder. The init block adds an AuthInterceptor and a metrics event listener factory to that
 * builder before okHttpClient is built, so every request passes through both. Uploads run
 * synchronously on the calling thread, one file after another. fetchConfig is queued
 * asynchronously and hands the response to the caller's Callback.
 */
package com.liulishuo.thanossdk.network

import android.util.Base64
import com.liulishuo.thanossdk.ConfigStore
import com.liulishuo.thanossdk.onlyWifi
import com.liulishuo.thanossdk.read
import com.liulishuo.thanossdk.thanosnative.ThanosNative
import com.liulishuo.thanossdk.utils.ActiveNetworkInfo
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import java.io.File
import java.io.IOException
import okhttp3.Callback
import okhttp3.OkHttpClient

class ThanosNetworkClient(
    val appId: String,
    val config: ConfigStore,
    val appSecret: String,
    val okHttpBuilder: OkHttpClient.Builder
) {

    val TAG = "ThanosNetwork"

    /**
     * This block must stay above the okHttpClient property. Kotlin runs initializers in
     * declaration order, so moving it below would build the client without the interceptor and
     * listener.
     */
    init {
        okHttpBuilder.addInterceptor(AuthInterceptor(this))
            .eventListenerFactory(MetricsEventListener.getFactory())
    }

    val okHttpClient = okHttpBuilder.build()

    /**
     * Encodes appId:appSecret in Base64 without line breaks and prefixes it with "Basic ". For
     * example, appId a and secret b give "Basic YTpi".
     */
    internal fun buildBasicAuth() = "$appId:$appSecret".toByteArray().let { bytes ->
        "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Returns 1 when the upload fails, through a non-success status or an IOException. Returns 0
     * on success or when no request could be built. Only a successful response passes the path to
     * ThanosNative.deleteLogFile.
     */
    fun uploadLogFile(file: File): Int {
        var errorCount = 0
        val request = config.buildUploadRequest(file)
        if (request == null) {
            // do nothing
        } else {
            try {
                // use closes the response after the block, even if the block throws.
                okHttpClient.newCall(request).execute().use { response ->
                    ThanosSelfLog.logVerboseLazy(TAG) {
                        "uploadThanosLog result = ${response.isSuccessful}, name = ${file.path}"
                    }
                    if (response.isSuccessful) {
                        ThanosNative.deleteLogFile(file.absolutePath)
                    } else {
                        errorCount++
                    }
                }
            } catch (e: IOException) {
                ThanosSelfLog.logErrorLazy(TAG) { e.message }
                errorCount++
            }
        }
        return errorCount
    }

    /**
     * Does nothing when onlyWifi is set and the device is not on Wi-Fi. Otherwise it uploads the
     * files in array order and stops after the third failure. For example, with five files whose
     * first three fail, files four and five are not tried in this call.
     */
    fun uploadLogFiles(files: Array<String>?) {
        if (files == null) return
        val isOnlyWifi = read(config, onlyWifi)
        val isInWifi = ActiveNetworkInfo.isInWifi()

        ThanosSelfLog.logVerboseLazy(TAG) {
            "isOnlyWifi = $isOnlyWifi, isInWifi = $isInWifi filesize${files.size}"
        }

        if (isOnlyWifi && !isInWifi)
            return

        var errorCount = 0
        for (filePath in files) {
            errorCount += uploadLogFile(File(filePath))
            // 文件上传最多失败3次
            if (errorCount >= 3) {
                break
            }
        }
    }

    fun fetchConfig(userId: String?, callback: Callback) {
        config.buildConfigRequest(userId)?.let {
            ThanosSelfLog.logVerboseLazy(TAG) {
                "getConfig use UserId = $userId"
            }
            okHttpClient.newCall(it).enqueue(callback)
        }
    }

}
