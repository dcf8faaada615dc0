package com.liulishuo.kion.teacher.profile

import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import com.liulishuo.kion.teacher.network.RetrofitManager
import io.reactivex.A

object ProfileRepository {
    /**
     * Every successful fetch also refreshes the cached session profile through the mapper.
     */
    fun getProfile(): A<ProfileWrapper> = RetrofitManager
        .getService(ProfileApi::class.java)
        .getProfile()
        .map(ProfileCacheMapper)
}
