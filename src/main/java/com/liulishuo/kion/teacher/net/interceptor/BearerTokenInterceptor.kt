package com.liulishuo.kion.teacher.net.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import unnamed.UserSession

/**
 * 为每个请求添加Bearer Token
 */
class BearerTokenInterceptor:Interceptor {
    
    /**
     * The same token goes out as a "token" header and a Bearer Authorization header, never in the
     * URL, where logs, proxies and caches would keep it.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        
        // 获取token并添加到请求头
        val token = UserSession.getToken()
        // RefreshTokenInterceptor reads this header back to tell whether a 401 came from a stale
        // token.
        requestBuilder.addHeader("token",token)
        requestBuilder.addHeader("Authorization", "Bearer $token")
        return chain.proceed(requestBuilder.build())
    }

}
