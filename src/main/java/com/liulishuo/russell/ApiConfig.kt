package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.network.RequestLauncher

interface ApiConfig {
    /**
     * Base URL for the authentication API.
     */
    val baseURL: String

    /**
     * The pool ID.
     */
    val poolId: String

    /**
     * The client platform.
     */
    val clientPlatform: String
        get() = "ANDROID"

    /**
     * The network performer for network requests.
     */
    val network: RequestLauncher

    /**
     * Has a Context receiver, so it can only be read within a Context scope.
     */
    val Context.deviceId: String
}

/**
 * Reads [ApiConfig]'s own Context.deviceId. In Kotlin source Android's Context.getDeviceId() (an
 * Int) shadows that extension, so its getter is called by its JVM name.
 */
internal fun ApiConfig.getDeviceId(android: Context): String =
    ApiConfig::class.java.getMethod("getDeviceId", Context::class.java).invoke(this, android) as String
