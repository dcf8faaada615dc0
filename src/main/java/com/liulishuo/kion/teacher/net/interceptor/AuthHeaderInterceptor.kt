/*
 * Copies each outgoing request, adds fixed device id headers and an app id header, and forwards it
 * down the chain, returning the response unchanged.
 */
package com.liulishuo.kion.teacher.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import unnamed.UserSession

class AuthHeaderInterceptor(
    val deviceId: String,
    val sDeviceId: String,
) :Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        UserSession.getToken()
        // addHeader appends, so an existing header of the same name stays alongside this value.
        requestBuilder.addHeader("deviceId", deviceId)
        requestBuilder.addHeader("sDeviceId", sDeviceId)
        requestBuilder.addHeader("appid","YOUR_APP_ID")
        return chain.proceed(requestBuilder.build())
    }

}
