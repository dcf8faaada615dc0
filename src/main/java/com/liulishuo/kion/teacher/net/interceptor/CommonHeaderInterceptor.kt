package com.liulishuo.kion.teacher.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the given headers (user agent, language, time zone) on every request; a header of the same
 * name already on the request is replaced.
 */
class CommonHeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        headers.forEach { (name, value) -> requestBuilder.header(name, value) }
        return chain.proceed(requestBuilder.build())
    }
}
