/*
 * Supplies the ApiConfig singleton: pool ID and base URL are read once from AppEnvConfig when the
 * object is initialized, and all requests go through one OkHttpNetwork.
 */
package com.liulishuo.kion.teacher.module.login.config

import android.content.Context
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.russell.ApiConfig
import com.liulishuo.russell.network.RequestLauncher

object RussellConfig : ApiConfig {


    override val poolId: String = AppEnvConfig.getRussellPullId()

    override var clientPlatform: String = "ANDROID"
        private set

    /**
     * The receiver Context is unused; the device ID always comes from the application context.
     */
    override val Context.deviceId: String
        get() = BaseContextHelper.getDeviceId(BaseApplication.application)

    override val baseURL: String = AppEnvConfig.getRussellBaseUrl()

    override val network: RequestLauncher = OkHttpNetwork()
}
