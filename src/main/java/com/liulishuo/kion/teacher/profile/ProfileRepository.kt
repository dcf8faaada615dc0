/*
 * Loads the profile from the server and, through ProfileCacheMapper, updates UserSession's copy
 * when the response holds a profile, before emitting it.
 */
package com.liulishuo.kion.teacher.profile

import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import com.liulishuo.kion.teacher.network.RetrofitClient
import io.reactivex.Observable

object ProfileRepository {
    fun getProfile(): Observable<ProfileWrapper> = RetrofitClient
        .createService(ProfileApi::class.java)
        .getProfile()
        .map(ProfileCacheMapper)
}
