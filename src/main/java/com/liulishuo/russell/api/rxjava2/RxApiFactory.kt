/*
 * Builds an RxApi from an Authenticator through RxApiDelegate; @JvmStatic lets Java call it
 * without INSTANCE.
 */
package com.liulishuo.russell.api.rxjava2

import com.liulishuo.russell.Authenticator

object RxApiFactory {
    @JvmStatic
    fun toRxApi(authenticator: Authenticator): RxApi {
        return RxApiDelegate(authenticator)
    }
}
