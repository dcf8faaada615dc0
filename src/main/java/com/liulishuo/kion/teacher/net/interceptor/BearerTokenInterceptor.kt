package com.liulishuo.kion.teacher.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import unnamed.UserSession

/**
 * 为每个请求添加Bearer Token
 */
class BearerTokenInterceptor:Interceptor {
    
    /**
     * The same token goes out as a "token" header, a Bearer Authorization header and a "token"
     * query parameter.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        
        // 获取token并添加到请求头
        val token = UserSession.getToken()
        // RefreshTokenInterceptor reads this header back to tell whether a 401 came from a stale
        // token.
        requestBuilder.addHeader("token",token)
        requestBuilder.addHeader("Authorization", "Bearer $token")
        val url = chain.request().url()
            .newBuilder()
            .addQueryParameter("token", token)
            .build()
        requestBuilder.url(url)
        return chain.proceed(requestBuilder.build())
    }

}
