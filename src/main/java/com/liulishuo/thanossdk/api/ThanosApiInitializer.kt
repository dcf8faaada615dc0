/*
 * Performs one-time SDK setup by building the client metadata, config store, network client and
 * handler, then publishing a ThanosApiImpl as both the holder's instance and its log callback. The
 * handler and the network client share one ConfigStore, so both read the same config. The steps
 * run in a fixed order: SDK self-logging is set up first, then the objects are wired together,
 * then collectors and metrics are registered. Last, a message hands the SDK directory and the log
 * size limit to the handler.
 */
package com.liulishuo.thanossdk.api

import android.content.Context
import com.liulishuo.thanossdk.AppContextHolder
import com.liulishuo.thanossdk.ConfigStore
import com.liulishuo.thanossdk.NamedKey
import com.liulishuo.thanossdk.ThanosHandler
import com.liulishuo.thanossdk.createKey
import com.liulishuo.thanossdk.host
import com.liulishuo.thanossdk.logFileMaxSize
import com.liulishuo.thanossdk.read
import com.liulishuo.thanossdk.network.MetricsEventListener
import com.liulishuo.thanossdk.network.ThanosNetworkClient
import com.liulishuo.thanossdk.utils.DeviceInfo
import com.liulishuo.thanossdk.utils.StorageDirs
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import okhttp3.OkHttpClient
import thanos.ClientMeta
import thanos.OSType

class ThanosApiInitializer internal constructor() : ThanosSdkApi {
    override fun init(
        context: Context,
        appId: String,
        deviceId: String,
        appSecret: String,
        userId: Long?,
        okHttpBuilder: OkHttpClient.Builder,
        isStaging: Boolean,
        thanosConfigApi: ThanosConfig,
    ) {
        // Runs first because formatUserLogin, called just below, already logs through
        // ThanosSelfLog.
        ThanosSelfLog.init(isStaging) // 初始化SDK内部Log

        // user_logged is true only when userId is non-null, and a null id also gives an empty
        // user_login.
        val metaBuilder = ClientMeta.Builder()
            .user_login(ThanosApiHolder.formatUserLogin(userId))
            .app_id(appId)
            .app_version(DeviceInfo.getAppVersionName(context))
            .device_id(deviceId)
            .os_type(OSType.ANDROID)
            .device_model(DeviceInfo.getDeviceName())
            .os_version(DeviceInfo.getAndroidVersion())
            .user_logged(userId != null)

        val configStore = ConfigStore.getConfig(context)
        val client = ThanosNetworkClient(appId, configStore, appSecret, okHttpBuilder)

        val handler = ThanosHandler(configStore, client)

        AppContextHolder.init(context.applicationContext)
        // config本地注册
        if (isStaging) {
            ThanosSelfLog.logErrorLazy(ThanosApiHolder.TAG) { "isStaging$isStaging" }
            val getString: (ConfigStore, String, String?) -> String? = ConfigStore::getString
            // Only staging rebinds host: the key falls back to the staging URL, and writes still
            // go through ConfigStore.Editor.putString.
            host = (
                createKey(
                    NamedKey("host", "https://staging-host.example"),
                    // 空白的值按未设置处理; the backend stand-in (system property kion.backend), when set,
                    // takes the place of every host
                    { store: ConfigStore, key: String, default: String? ->
                        val value = System.getProperty("kion.backend") ?: getString(store, key, default)
                        if (value != null && !value.isBlank()) value else null
                    },
                    ConfigStore.Editor::putString
                )
            )
        }

        val impl = ThanosApiImpl(configStore, handler, metaBuilder, client, thanosConfigApi)
        // The user id is applied before the impl is published through the holder.
        impl.updateUserId(context, userId)
        ThanosApiHolder.setInstance(impl)
        ThanosApiHolder.setCallback(impl)

        ThanosApiHolder.initModules()
        MetricsEventListener.register()

        val sdkDir = StorageDirs.getSdkDir(context)
        val logFileMaxSize = read(configStore, logFileMaxSize)
        // Both values travel together as one Pair payload under message code 1000, and the size
        // limit comes from the shared config store.
        handler.sendMessage(1000, Pair(sdkDir, logFileMaxSize))
    }
}
