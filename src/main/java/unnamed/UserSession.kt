/*
 * Keeps the signed-in user in memory and mirrors it as JSON under one key in private shared
 * preferences. The init block reads that JSON once, so a stored session is restored on first
 * access. saveUser, cacheUser and updateProfile write the cached user back out, while setUser
 * changes only memory. Token checks compare expiresInSec, in seconds, against the current clock.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.entity.local.user.Profile
import com.liulishuo.kion.teacher.utils.ThanosSdkHelper

object UserSession {
    private const val PREFS_NAME = "user"
    private const val USER_KEY = "k_u"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private var currentUser: UserModel? = null

    /**
     * No context is passed here, so the application context is used; a missing or empty string
     * leaves currentUser null.
     */
    init {
        val json = BaseApplication.application
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(USER_KEY, "")
        if (!json.isNullOrEmpty()) {
            currentUser = Gson().fromJson(json, UserModel::class.java)
        }
    }

    fun setUser(user: UserModel?) {
        currentUser = user
    }

    fun saveUser(context: Context, user: UserModel) {
        // With a user already cached, only the token fields are merged into it and its other
        // fields are kept; the merged user is what gets stored.
        currentUser?.let {
            it.token = user.token
            it.refreshToken = user.refreshToken
            it.expiresInSec = user.expiresInSec
        } ?: run {
            currentUser = user.copy()
        }
        prefs(context)
            .edit()
            .putString(USER_KEY, Gson().toJson(currentUser))
            .apply()
        ThanosSdkHelper.setChannel(context, currentUser?.userId)
    }

    fun getUser(): UserModel? = currentUser

    fun hasUser(): Boolean = currentUser != null

    fun isTokenExpired(): Boolean {
        // Returns true when no user is cached, the token is null or empty, or expiresInSec is at
        // or before now; e.g. expiresInSec 1000 with the clock at 1000 s counts as expired.
        currentUser?.let { user ->
            if (user.token.isNullOrEmpty()) return true
            if (user.expiresInSec <= System.currentTimeMillis() / 1000) return true
        } ?: return true
        return false
    }

    /**
     * Check if token expires in less than 24 hours
     */
    fun isTokenExpiringSoon(): Boolean {
        currentUser?.let { user ->
            val timeLeft = user.expiresInSec - (System.currentTimeMillis() / 1000)
            return timeLeft < 86400 // Less than 24 hours left
        }
        return false
    }

    /**
     * Get current refresh token
     */
    fun getRefreshToken(): String {
        // Returns an empty string rather than null when no user is cached.
        return currentUser?.refreshToken ?: ""
    }

    /**
     * Get current access token
     */
    fun getToken(): String {
        return currentUser?.token ?: ""
    }

    fun getUserId(): String? = currentUser?.userId

    /**
     * Clear user session on logout
     */
    fun logout(context: Context) {
        currentUser = null

        // clear() removes every key in this preferences file, not only USER_KEY.
        prefs(context)
            .edit()
            .clear()
            .apply()
        ThanosSdkHelper.setChannel(context, null)
    }

    /**
     * Replace the cached user and persist it
     */
    fun cacheUser(context: Context, user: UserModel) {
        this.currentUser = user.copy()
        // Stores the user passed in, not the copy kept in memory.
        prefs(context).edit().putString(USER_KEY, Gson().toJson(user)).apply()
    }

    /**
     * Update user info (for partial updates)
     */
    fun updateProfile(profile: Profile) {
        // With no user cached, these assignments and the save below do nothing; null profile
        // fields become empty strings.
        currentUser?.userId = profile.userId ?: ""
        currentUser?.nick = profile.name ?: ""
        currentUser?.avatar = profile.avatar ?: ""
        currentUser?.gender = profile.gender ?: ""

        currentUser?.let {
            val updatedUserJson = Gson().toJson(it)
            val prefs = BaseApplication.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().putString(USER_KEY, updatedUserJson).apply()
        }
    }
}
