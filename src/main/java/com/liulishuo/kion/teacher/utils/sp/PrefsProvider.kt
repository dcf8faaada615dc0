/*
 * Chooses the SharedPreferences store. It returns a private per-user file named from the current
 * user id, or the app's default preferences when the caller doesn't ask for user scope.
 */
package com.liulishuo.kion.teacher.utils.sp

import unnamed.UserSession
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.liulishuo.kion.teacher.BaseApplication

object PrefsProvider {

    private const val USER_PREFIX = "SP_USER_"

    fun getPrefs(isUser: Boolean = false): SharedPreferences {
        val userId = UserSession.getUserId()

        // With no user id (null or empty), a user-scoped request falls back to the default store.
        return if (isUser && !userId.isNullOrEmpty()) {
            BaseApplication.application.getSharedPreferences(
                "$USER_PREFIX$userId",
                Context.MODE_PRIVATE
            )
        } else {
            PreferenceManager.getDefaultSharedPreferences(BaseApplication.application)
        }
    }

}
