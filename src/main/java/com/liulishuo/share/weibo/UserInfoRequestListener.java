/*
 * Turns the user-info response into the map that LoginListener.onSuccess receives. It reports
 * onError for an SDK exception, an empty body, or a body that WeiboUserInfo.parse returns as null.
 * Every callback is skipped when the helper has no listener.
 */
package com.liulishuo.share.weibo;

import android.text.TextUtils;

import com.liulishuo.share.weibo.api.WeiboUserInfo;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;

/**
 * 微博 用户信息请求的监听器
 */
class UserInfoRequestListener implements RequestListener {

    final WeiboLoginHelper loginHelper;

    UserInfoRequestListener(WeiboLoginHelper helper) {
        this.loginHelper = helper;
    }

    @Override public void onWeiboException(WeiboException e) {
        if (loginHelper.listener != null) {
            loginHelper.listener.onError();
        }
    }

    @Override public void onComplete(String s) {
        // 将 JSON 串解析成用户信息
        if (!TextUtils.isEmpty(s)) {
            WeiboUserInfo WBUserInfo = WeiboUserInfo.parse(s);
            if (WBUserInfo != null) {
                HashMap<String, Object> data = new HashMap<>();
                // 微博返回字段昵称
                data.put("nickname", WBUserInfo.name);
                // Weibo fields go under these fixed keys, so sex holds the parsed gender value and
                // unionid holds the Weibo user id.
                data.put("sex", WBUserInfo.gender);
                data.put("headimgurl", WBUserInfo.avatarUrl);
                data.put("unionid", WBUserInfo.id);
                // The token is read back from AccessTokenKeeper, where WeiboLoginHelper's
                // AuthListener wrote it before sending this request.
                final Oauth2AccessToken oauth2AccessToken =
                    AccessTokenKeeper.readAccessToken(loginHelper.activity);
                data.put("access_token", oauth2AccessToken.getToken());
                if (loginHelper.listener != null) {
                    loginHelper.listener.onSuccess(data);
                }
                // Returning here skips the onError below, which is reached only on the empty or
                // unparseable paths.
                return;
            }
        }
        if (loginHelper.listener != null) {
            loginHelper.listener.onError();
        }
    }
}
