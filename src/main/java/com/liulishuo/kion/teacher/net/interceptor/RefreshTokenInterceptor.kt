/*
 * Keeps requests authorized by refreshing the session token before it expires and after 401
 * replies. intercept may refresh first, then sends the original request up to three times, forcing
 * a refresh after each 401 that did not come from the refresh endpoint. It returns the first
 * response that is not such a 401, or else the last one. refreshToken posts the stored tokens and
 * the device id as JSON and saves the returned user, while a shared ReentrantLock serializes
 * refreshes across threads.
 */
package com.liulishuo.kion.teacher.net.interceptor

import com.google.gson.Gson
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.basic.loginuser.toUserModel
import com.liulishuo.kion.teacher.module.login.config.RussellConfig
import com.liulishuo.kion.teacher.network.RetrofitClient
import com.liulishuo.kion.teacher.utils.TeacherLog
import com.liulishuo.russell.AuthResponse
import com.liulishuo.russell.InitiateRefreshToken
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.toAuthenticationResult
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import unnamed.UserSession

/**
 * 处理401错误，自动刷新token
 */
class RefreshTokenInterceptor:Interceptor {

    companion object{
        const val TAG = "TokenInterceptor"
    }



    // 锁对象，防止并发刷新
    private val lock = ReentrantLock()


    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // This refresh is not forced, so it is skipped if another thread is already refreshing;
        // failures are only logged, and the request still goes out.
        if (UserSession.isTokenExpiringSoon()){
            try {
                refreshToken(null, false)
            }catch (e:Exception){
                TeacherLog.error("TokenInterceptorerror $e")
            }
        }
        var lastResponse: Response? = null
        // The refresh callback and the final check below share this flag, so one intercept call
        // triggers logout at most once.
        val code401Consumed = AtomicBoolean(false)
        fun reportAuthFailureOnce() {
            if (code401Consumed.compareAndSet(false, true)) {
                logoutOnAuthFailure()
            }
        }
        // 2. 避免携带空的 token 发起请求
        val attempts = (0 until 3).asSequence().takeWhile { attempt ->
            attempt == 0 || !UserSession.getToken().isNullOrEmpty()
        }
        // The sequence is lazy, so the token is read again before attempts 1 and 2. Attempt 0
        // always runs, which keeps lastResponse non-null at the end.
        for (attempt in attempts) {
            // 3. 发起请求
            lastResponse?.close()
            val response = chain.proceed(originalRequest)
            lastResponse = response

            // Only the path is compared, so a 401 from the refresh endpoint itself is returned
            // rather than starting another refresh.
            val tokenHeader = response.request().url().encodedPath()
            // 处理 401 错误
            if (tokenHeader != InitiateRefreshToken.api &&
                response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                try {
                    // 强制刷新 token
                    refreshToken(
                        oldToken = getTokenHeader(response.request()),
                        force = true,
                        onRefreshTokenResponse = {
                            if (it.code() == HttpURLConnection.HTTP_UNAUTHORIZED &&
                                UserSession.getToken().isNotEmpty()) {
                                // The refresh call itself was rejected while a token is still
                                // stored, so the session cannot be renewed.
                                reportAuthFailureOnce()
                            }
                        }
                    )
                } catch (e: Exception) {
                    // 刷新失败，记录日志后继续重试
                    TeacherLog.error("TokenInterceptorrussell refresh token failed")
                }
            } else {
                // 非 401 错误或刷新 token 的请求，直接返回
                return response
            }
        }

        // 6. 所有重试都失败，返回最后一次的响应
        if (lastResponse?.code() == HttpURLConnection.HTTP_UNAUTHORIZED &&
            UserSession.getToken().isNotEmpty()) {
            // Example: three 401s in a row with a token still stored reach this point; if the
            // callback already fired, compareAndSet fails and no second logout happens.
            reportAuthFailureOnce()
        }

        return lastResponse!!
    }

    private fun logoutOnAuthFailure() {
            TeacherLog.debug("dmreportAuthFailure， 需要重新登录")
            BaseApplication.logoutIfLoggedIn()
    }

    private fun refreshToken(
        oldToken: String? = null,
        force: Boolean = false,
        onRefreshTokenResponse:(Response) -> Unit = {}
    ){
        TeacherLog.debug("dmToken 开始刷新")
        val task = RussellConfig.baseURL + InitiateRefreshToken.api
        // 决定是否获取锁
        val acquired = if (force) {
            // Forced callers wait for any refresh in progress so they can then see its new token;
            // proactive callers give up at once through tryLock.
            lock.lock()
            true
        } else {
            lock.tryLock()
        }

        // unlock stays inside this branch because releasing a lock that tryLock did not obtain
        // would throw.
        if (acquired) {
            try {

            // 再次检查 token 是否已更新。
            //未获取锁 流程
            //1.线程S1 发现token过期
            //2.线程S2 同步S1过程中，其他协程同时发起请求，此时过期token被使用
            //3.线程S1 刷新token结束，获取锁结束
            //4.此时线程S2 获取锁，并在锁外已经访问过oldToken

                val currentToken = UserSession.getToken()
                val currentRefreshToken = UserSession.getRefreshToken()

            // Another thread refreshed while this one waited, so the request can simply be
            // retried; the finally block still releases the lock.
            if (oldToken != null && oldToken != currentToken) return

                val deviceId = BaseContextHelper.getDeviceId(BaseApplication.application)
                val params =
                    InitiateRefreshToken.params(deviceId, currentToken, currentRefreshToken)
                // 将对象转换为JSON字符串
                val requestBody = Gson().toJson(params)
                val longTimeoutClient = RetrofitClient.createLongTimeoutClient()
                val mediaType = MediaType.parse("application/json; charset=utf-8")
                val body = RequestBody.create(mediaType, requestBody)
                val request = Request.Builder()
                    .url(task)
                    .method("POST", body)
                    .build()
                val response = longTimeoutClient.newCall(request).execute()
                // The callback sees every reply, failures included, before it is checked or
                // closed.
                onRefreshTokenResponse(response)
                if (!response.isSuccessful) {
                    response.close()
                    throw IllegalArgumentException("refresh token failed")
                }
                val authResponse = response.body()?.byteStream()?.let { inputStream ->
                    InputStreamReader(inputStream, Charsets.UTF_8).use { reader ->
                        Gson().fromJson(reader, AuthResponse::class.java)
                    }
                } ?: throw IllegalArgumentException("malformed refresh token response")

                val result = authResponse.toAuthenticationResult() ?: throw IllegalArgumentException("malformed refresh token response")
                // A Left carries the error and is rethrown; a Right without a value counts as
                // malformed.
                val authResult = when (result) {
                    is Left -> throw result.value
                    is Right -> result.value ?: throw IllegalArgumentException("malformed refresh token response")
                }
                TeacherLog.debug("dmToken 刷新成功")
                val user = authResult.toUserModel()
                UserSession.saveUser(BaseApplication.application,user)
            } finally {
                lock.unlock()
            }
        }
    }



    private fun getTokenHeader(request: Request): String {
        // A missing header gives an empty string, which differs from any non-empty stored token,
        // so the forced refresh then returns without calling the endpoint.
        return request.header("token") ?: ""
    }
}
