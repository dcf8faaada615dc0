// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: how a sign-in ends.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
