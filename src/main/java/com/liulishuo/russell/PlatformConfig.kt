package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.network.RequestLauncher

// Every platform setting is forwarded to the delegate authenticator.
interface PlatformConfig : DelegateProvider<Authenticator>, Authenticator {
    override val baseURL: String
        get() = delegate.baseURL

    override val clientPlatform: String
        get() = delegate.clientPlatform

    /**
     * Calls the delegate's getter by its JVM name through getDeviceId, as Android's
     * Context.getDeviceId() shadows the extension.
     */
    override val Context.deviceId: String
        get() = delegate.getDeviceId(this)

    override val network: RequestLauncher
        get() = delegate.network

    override val poolId: String
        get() = delegate.poolId
}
