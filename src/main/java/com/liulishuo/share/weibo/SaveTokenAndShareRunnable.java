/*
 * Runs on the UI thread after SSO authorization succeeds: it stores the token, so later launches
 * find a valid session, then starts the share.
 */
package com.liulishuo.share.weibo;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存授权信息并开始分享
 */
class SaveTokenAndShareRunnable implements Runnable {

    final WeiboActionActivity activity;
    final Oauth2AccessToken token;

    SaveTokenAndShareRunnable(WeiboActionActivity activity, Oauth2AccessToken token) {
        this.activity = activity;
        this.token = token;
    }

    @Override public void run() {
        AccessTokenKeeper.writeAccessToken(activity, token);
        activity.startShare();
    }
}
