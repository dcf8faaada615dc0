/*
 * Chooses how Weibo SSO handlers are supplied: per activity through WeakWeiboHandlerProvider until
 * the aid listener enables one shared handler, and after that a single lazily created instance
 * rebound to each caller's activity.
 */
package com.liulishuo.russell.weibo

import android.annotation.SuppressLint
import android.app.Activity
import com.sina.weibo.sdk.utils.AidTask
import java.util.concurrent.atomic.AtomicBoolean

internal object WeiboHandlerManager : SsoStrategy {

    @Volatile
    var isSingleInstanceEnabled = false

    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var sInstance: WeiboSsoHandler? = null

    val listenerRegistered = AtomicBoolean(false)

    override fun release(instance:WeiboSsoHandler) {
        instance.activity = null
    }

    override fun createHandler(activity:Activity):WeiboSsoHandler {
        // compareAndSet lets only the first call register the aid listener.
        if (listenerRegistered.compareAndSet(false, true)) {
            AidTask.getInstance(activity).addListener(WeiboAidListener())
        }
        return when {
            !isSingleInstanceEnabled -> WeakWeiboHandlerProvider.createHandler(activity)
            else -> (sInstance ?: synchronized(this) {
                sInstance?:newSsoHandler(activity).apply {
                    sInstance = this
                }
            }).apply {
                this.activity = activity
            }
        }
    }
}
