/*
 * Builds one shared Retrofit instance and hands out API service proxies through createService.
 * That instance uses Gson for bodies and RxJava2 async call adapters. Its OkHttp client adds
 * token, auth and common-header interceptors and logs full bodies through HttpLogger.
 * createLongTimeoutClient builds a separate client with a 30-second read timeout and without the
 * two token interceptors. The shared Retrofit does not use that client.
 */
package com.liulishuo.kion.teacher.network

import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.net.interceptor.AuthHeaderInterceptor
import com.liulishuo.kion.teacher.net.interceptor.BearerTokenInterceptor
import com.liulishuo.kion.teacher.net.interceptor.CommonHeaderInterceptor
import com.liulishuo.kion.teacher.net.interceptor.RefreshTokenInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 *
 * retrofit单例实例化和通用配置
 *
 */

object RetrofitClient {
    /**
     * Built on the first request, which reads the base URL and calls createClient() at that
     * moment, so BaseApplication.application must already be set.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
        .baseUrl(AppEnvConfig.getKionBaseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .client(createClient())
        .build()
    }

    /**
     * Application interceptors run in the order they are added, so RefreshTokenInterceptor sees
     * each request first and its response last. The device ids and common headers are read once,
     * when the client is built.
     */
    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(RefreshTokenInterceptor())
            .addInterceptor(BearerTokenInterceptor())
            .addInterceptor(
                AuthHeaderInterceptor(
                    BaseContextHelper.getDeviceId(BaseApplication.application),
                    BaseContextHelper
                        .getSdeviceId(BaseApplication.application)
                )
            )
            .addInterceptor(CommonHeaderInterceptor(commonHeaders()))

        val logging = HttpLoggingInterceptor(HttpLogger())
        logging.level = HttpLoggingInterceptor.Level.BODY
        // As a network interceptor, it logs each request after all four application interceptors
        // have changed it, and it logs every hop, redirects included.
        builder.addNetworkInterceptor(logging)
        return builder.build()
    }

    fun createLongTimeoutClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(
                AuthHeaderInterceptor(
                    BaseContextHelper.getDeviceId(BaseApplication.application),
                    BaseContextHelper
                        .getSdeviceId(BaseApplication.application)
                )
            )
            .addInterceptor(CommonHeaderInterceptor(commonHeaders()))

        val logging = HttpLoggingInterceptor(HttpLogger())
        logging.level = HttpLoggingInterceptor.Level.BODY
        builder.addNetworkInterceptor(logging)
        return builder.build()
    }

    /**
     * A new map is built on each call. The time zone header takes the default zone's id at the
     * moment a client is built, for example Asia/Shanghai.
     */
    fun commonHeaders(): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["User-Agent"] = BaseContextHelper.getUserAgent(BaseApplication.application)
        map["Accept-Language"] = "zh-CN"
        val zone = TimeZone.getDefault()
        val timeZone = zone.id
        map["X-Time-Zone"] = timeZone
        return map
    }

    fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }
}
