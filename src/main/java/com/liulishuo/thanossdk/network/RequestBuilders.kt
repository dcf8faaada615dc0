/*
 * Builds OkHttp requests against the host value read from a ConfigStore: a multipart POST to
 * /upload that carries a file, and a GET to /config with a user_id query parameter. Both return
 * null instead of throwing when building fails, logging the error first, and ThanosNetworkClient
 * skips the network call when it gets null.
 */
package com.liulishuo.thanossdk.network

import com.liulishuo.thanossdk.ConfigStore
import com.liulishuo.thanossdk.host
import com.liulishuo.thanossdk.read
import com.liulishuo.thanossdk.utils.Md5Utils
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import java.io.File
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

/**
 * The form part is named thanos_bytes and its filename is the MD5 of the file's absolute path, not
 * the file's name. The file is sent as application/octet-stream. Any exception while building,
 * such as a host string that Request.Builder cannot accept as a URL, is logged and yields null.
 */
fun ConfigStore.buildUploadRequest(file: File): Request? {
    return try {
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "thanos_bytes",
                Md5Utils.md5(file.absolutePath),
                RequestBody.create(MediaType.parse("application/octet-stream"), file)
            )
            .build()
        Request.Builder()
            .url(read(this, host) + "/upload")
            .post(multipartBody)
            .build()
    } catch (e: Exception) {
        ThanosSelfLog.logErrorLazy("ThanosConfig") { e.message }
        null
    }
}

//user_id as a query parameter
fun ConfigStore.buildConfigRequest(userId: String?): Request? {
    return try {
        val baseUrl = HttpUrl.parse(read(this, host) + "/config")
            ?.newBuilder()
            ?.addQueryParameter("user_id", userId)
            ?.build()
        // HttpUrl.parse returns null for a string it cannot parse, so a bad host gives null here
        // rather than reaching the catch.
        if (baseUrl == null) null else
        Request.Builder().url(baseUrl).get().build()
    } catch (e: IllegalArgumentException) {
        ThanosSelfLog.logErrorLazy("ThanosConfig") { e.message }
        null
    }
}
