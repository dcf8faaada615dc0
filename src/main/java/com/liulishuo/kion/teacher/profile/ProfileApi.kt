/*
 * Retrofit endpoints for reading the profile, pinging, and replacing the profile with a PUT whose
 * body ProfileBody wraps.
 */
package com.liulishuo.kion.teacher.profile

import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import com.liulishuo.kion.teacher.entity.server.PingResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface ProfileApi {

    /**
     * Paths without a leading slash resolve under the base URL's path.
     */
    @GET("api/v1/t/profile")
    fun getProfile(): Observable<ProfileWrapper>

    @GET("api/v1/t/ping")
    fun ping(): Observable<PingResponse>

    @PUT("api/v1/t/profile")
    fun updateProfile(@Body profile: ProfileBody): Observable<ResponseBody>
}
