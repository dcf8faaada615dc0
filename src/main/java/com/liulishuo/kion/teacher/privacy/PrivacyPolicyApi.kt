/*
 * Retrofit endpoint that fetches privacy policy data as a single-emission Single.
 */
package com.liulishuo.kion.teacher.privacy

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface PrivacyPolicyApi {

    /**
     * The leading slash resolves against the base URL's host, dropping any base path; the version
     * fills {currentVersion}.
     */
    @GET("/api/v1/privacypolicy/{currentVersion}")
    fun fetchPrivacyPolicy(
        @Path("currentVersion") currentVersion: Int
    ): Single<CheckPrivacyPolicyVo>
}
