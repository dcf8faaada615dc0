package com.liulishuo.kion.teacher.profile

import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import io.reactivex.functions.Function
import unnamed.UserSession

// Keeps the locally cached profile in sync with the one returned by the server.
internal object ProfileCacheMapper : Function<ProfileWrapper, ProfileWrapper> {
    /**
     * When the response carries no profile, the cached one is left untouched, but the wrapper is
     * still passed on unchanged.
     */
    override fun apply(profileWrapper: ProfileWrapper): ProfileWrapper {
        profileWrapper.profile?.let {
            UserSession.updateProfile(it)
        }
        return profileWrapper
    }

}
