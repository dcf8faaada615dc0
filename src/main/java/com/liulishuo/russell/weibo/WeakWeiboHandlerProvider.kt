/*
 * Caches one WeiboSsoHandler per activity in a WeakHashMap and creates it on first request;
 * release only defers to the SsoStrategy default.
 */
package com.liulishuo.russell.weibo

import android.app.Activity
import java.util.WeakHashMap

/**
 * Keeps one handler per activity, with the activities held weakly.
 */
internal object WeakWeiboHandlerProvider : SsoStrategy {
    private val map = WeakHashMap<Any?, WeiboSsoHandler>()

    override fun release(instance:WeiboSsoHandler) {
        super.release(instance)
    }

    override fun createHandler(activity:Activity):WeiboSsoHandler {
            val key = activity
        var ssoHandler = map[key]
        // A miss, including the first call for an activity, creates and stores a new handler.
        if (ssoHandler == null) {
            ssoHandler = newSsoHandler(activity)
            map[key] = ssoHandler
        }
        return ssoHandler
    }
}
