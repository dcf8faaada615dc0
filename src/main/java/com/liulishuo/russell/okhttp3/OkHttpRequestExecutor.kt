/*
 * Sends a RequestLauncher request through OkHttp. It serializes the payload to JSON with Gson,
 * builds a request from the shared builder using the params' method and URL, and enqueues the
 * call. The response goes to DecodingResponseMapper, wrapped in CancellableCallback. The returned
 * function disposes a CompositeDisposable that both tears down response handling and cancels the
 * call. Errors thrown while building are reported through the callback as Left instead of
 * escaping.
 */
package com.liulishuo.russell.okhttp3

import android.content.Context
import com.google.gson.Gson
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.json.GsonParser
import com.liulishuo.russell.json.GsonSerializer
import com.liulishuo.russell.network.RequestLauncher
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpRequestExecutor(
    val builder: Request.Builder,
    val client: OkHttpClient,
    val gson: Gson
) : RequestLauncher {
    override fun <A, B> enqueue(
        params: RequestLauncher.RequestParams<A, B>,
        android: Context,
        callback: (Either<Throwable, B>) -> Unit
    ): () -> Unit = OkHttpRussell.run {
        try {
            // OkHttp's build() rejects a builder without a URL, so a fixed URL is set on the
            // shared builder first; url(params.url) below replaces it on the copy made by
            // newBuilder().
            builder.url("http://www.example.com")
                .build()
                .newBuilder()
                .let {
                    with(GsonSerializer) {
                        it.method(
                            params.method,
                            RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"),
                                gson.format(params.payload)
                            )
                        )
                            .url(params.url)
                    }
                }
                .build()
                .let { client.newCall(it) }
                .let { call ->
                    val mapper = DecodingResponseMapper(callback, call, callback, GsonParser, gson, params.responseClass)

                    CompositeDisposable().also {
                        // Response handling gets its own disposable, registered first, so
                        // disposing the result also reaches CancellableCallback.
                        val responseDisposable = CompositeDisposable()
                        it.addOrRun(responseDisposable)
                        call.enqueue(CancellableCallback(responseDisposable, mapper))
                        // disposing the result cancels the call
                        it.addOrRun { call.cancel() }
                    }
                }
        } catch (e: Exception) {
            // Errors from URL parsing, serialization or request building end here; the caller
            // hears of them once through callback and gets noOp as the disposer.
            callback(Left(e))
            noOp
        }
    }
}
