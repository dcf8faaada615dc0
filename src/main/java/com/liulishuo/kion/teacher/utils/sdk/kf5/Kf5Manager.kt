package com.liulishuo.kion.teacher.utils.sdk.kf5

import android.app.Application
import com.kf5.sdk.system.utils.ConfigUtils
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.utils.TeacherLog
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import unnamed.UserSession

/**
 * The customer-service chat (KF5): init sets the chat server and the app id and binds the signed-in
 * user; the user's chat token comes from the KF5 user API. updateUserIfChanged binds the current
 * user again when another one has signed in since, then runs the action.
 */
object Kf5Manager {

    private val client by lazy { OkHttpClient() }

    /** The user whose token ConfigUtils holds. */
    @Volatile
    private var boundUserId: String? = null

    fun init(application: Application) {
        ConfigUtils.setAppid(AppEnvConfig.getKf5AppId())
        ConfigUtils.setChatUrl(AppEnvConfig.getKf5ChatUrl())
        updateUserIfChanged {}
    }

    fun updateUserIfChanged(action: () -> Unit) {
        val userId = UserSession.getUserId() ?: return
        if (userId == boundUserId) {
            action()
            return
        }
        Single.fromCallable { requestToken(userId) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ token ->
                ConfigUtils.setUserToken(token)
                boundUserId = userId
                action()
            }, { TeacherLog.error("Kf5Manager: no chat token for user $userId: $it") })
    }

    private fun requestToken(userId: String): String {
        val request = Request.Builder()
            .url(ConfigUtils.getChatUrl() + "/kf5/users")
            .post(FormBody.Builder().add("appid", ConfigUtils.getAppid()).add("user_id", userId).build())
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body()?.string()
            if (!response.isSuccessful || body == null) throw IllegalStateException("HTTP ${response.code()}: $body")
            return JSONObject(body).getString("token")
        }
    }
}
