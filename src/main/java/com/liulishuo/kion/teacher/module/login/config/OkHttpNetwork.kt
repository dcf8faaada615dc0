/*
 * Sends requests described by RequestLauncher.RequestParams over OkHttp: enqueue builds a
 * JSON-bodied Request, starts it asynchronously and decodes the body with Gson into
 * params.responseClass. Results reach the caller as Either values, failures on the Left. The
 * returned CompositeDisposable holds both the RequestCallback's release and the call's cancel.
 */
package com.liulishuo.kion.teacher.module.login.config

import android.content.Context
import android.util.MalformedJsonException
import com.google.gson.Gson
import com.liulishuo.kion.teacher.network.RetrofitClient
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.json.GsonParser
import com.liulishuo.russell.json.GsonSerializer
import com.liulishuo.russell.network.RequestLauncher
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpNetwork : RequestLauncher {

    /**
     * One Builder is kept per instance; each enqueue builds from it, then sets method, body and
     * URL on a fresh newBuilder copy.
     */
    val requestBuilder = Request.Builder()
    val client: OkHttpClient = RetrofitClient.createLongTimeoutClient()
    val gson = Gson()

    override fun <A, B> enqueue(
        params: RequestLauncher.RequestParams<A, B>,
        android: Context,
        callback: (Either<Throwable, B>) -> Unit
    ): () -> Unit {
        // The URL set first is replaced by params.url before the final build, so only params.url
        // is sent.
        try {
            // Create the request
            val payload = requestBuilder
                .url("http://www.example.com")
                .build()
                .newBuilder()
                .method(
                    params.method, RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        with(GsonSerializer) { gson.format(params.payload) } // Russell JSON util
                    )
                )
                .url(params.url)
                .build()

            // Create the OkHttp call
            val okHttpCall = client.newCall(payload)

            // Tie the lifecycle of the request
            val disposables = CompositeDisposable()

            // Decode the raw body and fulfill the callback
            val callClass = params.responseClass
            val destination: (Either<Throwable, String?>) -> Unit = { raw ->
                val result = when (raw) {
                    is Left -> raw
                    is Right -> {
                        // A null body string gives null here, so the result becomes a Left holding
                        // a MalformedJsonException with a null message; a non-null string is
                        // parsed into callClass.
                        val parsed = raw.value?.let {
                            with(GsonParser) { gson.request(it, callClass) } // Russell JSON util
                        }
                        parsed ?: Left(MalformedJsonException(raw.value))
                    }
                }
                callback(result)
            }

            // Enqueue the call; disposing the lifecycle detaches the callback first
            val curOkHttpDisposables = CompositeDisposable().also {
                // This inner composite goes to RequestCallback, which registers its own release in
                // it.
                disposables.addOrRun(it)
            }
            okHttpCall.enqueue(RequestCallback(curOkHttpDisposables, destination))

            // Cancel the call when the lifecycle is disposed
            disposables.addOrRun(okHttpCall::cancel)

            // Return the lifecycle that the caller can use
            return disposables
        } catch (e: Exception) {
            // Exceptions while building or enqueuing are reported synchronously through the
            // callback, and noOp is returned since nothing was started.
            callback(Left(e))
            return noOp
        }
    }

}
