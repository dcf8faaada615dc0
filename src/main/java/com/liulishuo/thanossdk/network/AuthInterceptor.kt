/*
 * Rewrites every outgoing OkHttp request so that it carries an Authorization header from
 * ThanosNetworkClient.buildBasicAuth(), then continues the chain with the rewritten request.
 */
package com.liulishuo.thanossdk.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the Authorization header to each request
 */
internal class AuthInterceptor(private val networkClient: ThanosNetworkClient) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original
            .newBuilder()
            .method(original.method(), original.body())

        // add the authorization token
        val auth = networkClient.buildBasicAuth()
        // header() replaces any Authorization value already on the request instead of adding a
        // second header.
        builder.header("Authorization", auth)
        val request = builder.build()
        return chain.proceed(request)
    }
}
