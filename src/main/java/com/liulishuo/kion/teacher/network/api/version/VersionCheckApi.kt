/*
 * Sends the app's version name to the server and returns its VersionCheckResponse as a Single.
 */
package com.liulishuo.kion.teacher.network.api.version

import com.liulishuo.kion.teacher.entity.server.home.VersionCheckResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 版本更新检测
 */

interface VersionCheckApi {
    /**
     * The leading slash makes Retrofit drop any path part of the base URL.
     */
    @GET("/api/v1/t/check/version/control/android/{version_name}")
    fun checkVersion(@Path("version_name") versionName: String): Single<VersionCheckResponse>
}
