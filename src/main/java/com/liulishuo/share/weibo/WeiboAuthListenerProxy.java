/*
 * Forwards Weibo authorization callbacks to a replaceable listener and drops them while none is
 * set. WeiboActionActivity gives this proxy to the SDK and clears the listener in onDestroy, so
 * callbacks arriving after destruction go nowhere.
 */
package com.liulishuo.share.weibo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class WeiboAuthListenerProxy implements WbAuthListener {

    /**
     * Null before setListener is called and again after it is cleared.
     */
    private WbAuthListener mListener = null;

    public void setListener(WbAuthListener listener) {
        this.mListener = listener;
    }

    @Override public void cancel() {
        if (mListener != null) {
            mListener.cancel();
        }
    }

    @Override public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
        if (mListener != null) {
            mListener.onSuccess(oauth2AccessToken);
        }
    }

    @Override public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
        if (mListener != null) {
            mListener.onFailure(wbConnectErrorMessage);
        }
    }
}
