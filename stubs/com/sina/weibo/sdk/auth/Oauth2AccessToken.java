// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: the token of a sign-in
// (uid, access_token, refresh_token, expires_in seconds, phone_num), read from Weibo's answer.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    String uid = "";
    String token = "";
    String refreshToken = "";
    long expiresTime;
    String phoneNum = "";

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken result = new Oauth2AccessToken();
        if (bundle != null) {
            result.uid = bundle.getString("uid", "");
            result.token = bundle.getString("access_token", "");
            result.refreshToken = bundle.getString("refresh_token", "");
            result.phoneNum = bundle.getString("phone_num", "");
            String expiresIn = bundle.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
                result.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return result;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** When the token expires, in epoch milliseconds. */
    public long getExpiresTime() {
        return expiresTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
