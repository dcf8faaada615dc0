package com.liulishuo.russell.weibo

import android.os.Bundle
import com.sina.weibo.sdk.exception.WeiboException
import com.sina.weibo.sdk.utils.WeiboUtilListener

/**
 * Listener to the aid task; only the success event is needed. Once it arrives,
 * [WeiboHandlerManager] switches to a single shared handler.
 */
internal class WeiboAidListener: WeiboUtilListener {
    /**
     * Any success, even with a null bundle, turns on the shared handler. Nothing here turns it off
     * again.
     */
    override fun onComplete(bundle: Bundle?) {
        WeiboHandlerManager.isSingleInstanceEnabled = true
    }
    // errors are ignored
    override fun onWeiboException(e:WeiboException?) { }
    override fun onCancel() { }
}
