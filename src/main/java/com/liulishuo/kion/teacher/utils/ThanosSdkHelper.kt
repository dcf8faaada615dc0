/*
 * Starts the Thanos log SDK and keeps its user id current. init passes the app id, secret and
 * device id, passes a non-numeric or null userId as null, and then registers a ThanosUmsListener,
 * so each call to init adds another listener.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.utils.ums.AppStateManager
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.api.ThanosConfig
import okhttp3.OkHttpClient

object ThanosSdkHelper {
    /**
     * Any userId that is not a valid Long is sent as null.
     */
    fun setChannel(context:Context, userId:String?){
        ThanosApiHolder.getInstance().updateUserId(context,userId?.toLongOrNull())
    }

    /**
     * 初始化 thanos
     */
    fun init(context: Context,userId: String?, debug: Boolean) {
        ThanosApiHolder.getInstance().init(
            context,
            AppEnvConfig.getThanosAppId(),
            BaseContextHelper.getDeviceId(context),
            AppEnvConfig.getThanosSecret(),
            userId?.toLongOrNull(),
            OkHttpClient.Builder(),
            debug,
            ThanosConfig()
        )
        AppStateManager.getInstance().addListener(ThanosUmsListener())
    }
}
