/*
 * Holds process-wide SDK state as a singleton: the active ThanosSdkApi, which is a fresh
 * ThanosApiInitializer until setInstance replaces it, and an optional log writer callback. It also
 * turns a nullable user id into its login string and registers the launch-time, page and
 * user-behaviour collectors.
 */
package com.liulishuo.thanossdk.api

import com.liulishuo.thanos.launch.time.AppLaunchTimeCollector
import com.liulishuo.thanos.performance.PageCollector
import com.liulishuo.thanos.user.behavior.UserBehaviorCollector
import com.liulishuo.thanossdk.utils.ThanosSelfLog

object ThanosApiHolder {
    const val TAG = "ThanosApi"

    private var callback: ThanosLogWriter? = null
    private var instance: ThanosSdkApi = ThanosApiInitializer()

    val noOp: Unit
        get() = Unit

    fun setCallback(callback: ThanosLogWriter?) {
        this.callback = callback
    }

    fun formatUserLogin(userId: Long?): String {
        return toUserLogin(userId)
    }

    /**
     * A null id gives an empty string, while an id such as 42 gives "42" and logs that value
     * through a lazily built message.
     */
    private fun toUserLogin(user_login: Long?): String {
        return if (user_login != null) {
            ThanosSelfLog.logErrorLazy(TAG) { "user_login = $user_login" }
            "$user_login"
        } else ""
    }

    fun initModules() {
        registerModules()
    }

    fun getCallback(): ThanosLogWriter? {
        return callback
    }

    fun getInstance(): ThanosSdkApi {
        return instance
    }

    fun setInstance(instance: ThanosSdkApi) {
        this.instance = instance
    }

    private fun registerModules() {
        AppLaunchTimeCollector.register()
        PageCollector.register()
        UserBehaviorCollector.register()
    }
}
