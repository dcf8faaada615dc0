/*
 * Gives callers a single call for the version check. Each call builds a new VersionCheckApi proxy
 * from the shared Retrofit instance, which is created on first use.
 */
package com.liulishuo.kion.teacher.network.api.version

import com.liulishuo.kion.teacher.entity.server.home.VersionCheckResponse
import com.liulishuo.kion.teacher.network.RetrofitClient
import io.reactivex.Single

object VersionCheckRepository {

    fun checkVersion(versionName: String): Single<VersionCheckResponse> {
        return RetrofitClient.createService(VersionCheckApi::class.java)
                .checkVersion(versionName)
    }
}
