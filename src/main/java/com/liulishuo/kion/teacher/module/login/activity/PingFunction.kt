/*
 * Maps a Unit trigger to the profile API's ping call, so a stream can chain a ping after an
 * earlier step.
 */
package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.kion.teacher.entity.server.PingResponse
import com.liulishuo.kion.teacher.network.RetrofitClient
import com.liulishuo.kion.teacher.profile.ProfileApi
import io.reactivex.Observable
import io.reactivex.functions.Function

object PingFunction : Function<Unit, Observable<PingResponse>> {

    override fun apply(ignore: Unit): Observable<PingResponse> {
        // A new service is created on each apply.
        val service = RetrofitClient.createService(ProfileApi::class.java)

        return service.ping()
    }
}
