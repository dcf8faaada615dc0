/*
 * Fans each Weibo auth callback out to two listeners, calling the first before the second and
 * passing the token or error unchanged, nulls included.
 */
package com.liulishuo.russell.weibo

import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage

internal class CompositeAuthListener(
    private val firstListener: WbAuthListener,
    private val secondListener: WbAuthListener
) : WbAuthListener {

    override fun onSuccess(wbAuthToken: Oauth2AccessToken?) {
        // If the first listener throws, the second is not called for that event.
        firstListener.onSuccess(wbAuthToken)
        secondListener.onSuccess(wbAuthToken)
    }

    override fun cancel() {
        firstListener.cancel()
        secondListener.cancel()
    }

    override fun onFailure(wbConnectErrorMessage: WbConnectErrorMessage?) {
        firstListener.onFailure(wbConnectErrorMessage)
        secondListener.onFailure(wbConnectErrorMessage)
    }
}
