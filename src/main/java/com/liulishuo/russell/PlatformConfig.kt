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
     * An extension member needs the delegate in scope; with(delegate) reads deviceId for the same
     * Context receiver.
     */
    override val Context.deviceId: String
        get() = delegate.getDeviceId(this)

    override val network: RequestLauncher
        get() = delegate.network

    override val poolId: String
        get() = delegate.poolId
}
