/*
 * Builds and runs OkHttp requests that carry JSON bodies and return decoded results. A request is
 * shaped with withJsonBody, which encodes the payload through a Formatter. It is run with
 * enqueueDecoded, which parses the returned text with a Parser and hands the caller a single-level
 * Either. The handle that enqueueDecoded returns both silences the callback and cancels the call.
 */
package com.liulishuo.russell.okhttp3

import android.util.MalformedJsonException

import com.google.gson.Gson
import com.liulishuo.russell.Formatter
import com.liulishuo.russell.Parser
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object OkHttpRussell {

    /**
     * Each argument that is left out gets a new instance on every call.
     */
    fun createLauncher(
        builder: Request.Builder = Request.Builder(),
        client: OkHttpClient = OkHttpClient(),
        gson: Gson = Gson()
    ): RequestLauncher = OkHttpRequestExecutor(builder, client, gson)

    /**
     * Uses the same wiring as the createCallback extension but builds a CancellableCallbackTwo.
     * dispose receives the disposable before the callback registers its clearing action on it.
     */
    fun createCallback(
        cb: (Either<Throwable, String?>) -> Unit,
        dispose: (() -> Unit) -> Unit
    ): Callback = CompositeDisposable()
        .apply { dispose(this) }
        .let { c -> CancellableCallbackTwo(c, cb) }

    /**
     * The body is always sent as UTF-8 JSON, so params.method must be one that OkHttp accepts with
     * a body. For example, OkHttp rejects a body on GET or HEAD.
     */
    fun <T, E> Request.Builder.withJsonBody(
        params: RequestLauncher.RequestParams<T, *>,
        encoder: E,
        encoderType: Formatter<E>
    ): Request.Builder = with(encoderType) {
        method(
            params.method,
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                encoder.format(params.payload)
            )
        )
            .url(params.url)
    }

    /**
     * The returned CompositeDisposable serves as the cancel function, holding both the callback's
     * disposable and Call.cancel.
     */
    fun <T, D> Call.enqueueDecoded(
        decoder: D,
        decoderType: Parser<D>,
        clazz: Class<T>,
        cb: (Either<Throwable, T>) -> Unit
    ): () -> Unit {
        val compositeDisposable = CompositeDisposable()
        // Decodes the same way as DecodingResponseMapper. For example, a null body ends as
        // Left(MalformedJsonException(null)), and a parsed value ends as Right(value).
        val decodingCallback: (Either<Throwable, String?>) -> Unit = { result ->
            val decoded: Either<Throwable, Either<Throwable, T>> = when (result) {
                is Left -> result
                is Right -> {
                    val value = result.value
                    val decodedValue = if (value != null) with(decoderType) { decoder.request(value, clazz) } else null
                    // a missing body is reported as malformed JSON
                    if (decodedValue != null) Right(decodedValue) else Left(MalformedJsonException(value))
                }
            }
            cb(
                when (decoded) {
                    is Left -> decoded
                    is Right -> decoded.value
                }
            )
        }

        // The callback gets its own disposable, nested in the outer handle, so disposing the
        // handle also clears the callback's ref.
        val callbackDisposable = CompositeDisposable()
        compositeDisposable += callbackDisposable
        // The call starts here. Results reach decodingCallback until the callback's ref is
        // cleared.
        enqueue(CancellableCallbackThree(callbackDisposable, decodingCallback))
        // Invoking the handle also aborts the in-flight request. OkHttp then reports the
        // cancellation through onFailure, which is dropped if ref is already cleared.
        compositeDisposable += this::cancel
        return compositeDisposable
    }
}
