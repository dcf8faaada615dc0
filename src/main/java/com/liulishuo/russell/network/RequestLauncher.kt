/*
 * Declares an asynchronous request contract: the parameters carry the method, URL, payload and
 * expected response class, and the result arrives as an Either.
 */
package com.liulishuo.russell.network

import android.content.Context

import com.liulishuo.russell.internal.Either

interface RequestLauncher {

  data class RequestParams<out A, T>(
    val method: String,
    val url: String,
    val payload: A,
    val responseClass: Class<T>
  )

  fun <A, T> enqueue(
    params: RequestParams<A, T>,
    context: Context,
    cb: (Either<Throwable, T>) -> Unit
  ): () -> Unit
}
