// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: stores the sign-in token
// in the app's preferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static final String PREFERENCES = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        preferences(context).edit().putString("uid", token.uid).putString("access_token", token.token)
                .putString("refresh_token", token.refreshToken).putLong("expires_in", token.expiresTime).apply();
    }

    /** The stored token; an empty, invalid one when none is stored. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences preferences = preferences(context);
        token.uid = preferences.getString("uid", "");
        token.token = preferences.getString("access_token", "");
        token.refreshToken = preferences.getString("refresh_token", "");
        token.expiresTime = preferences.getLong("expires_in", 0);
        return token;
    }

    public static void clear(Context context) {
        if (context != null) {
            preferences(context).edit().clear().apply();
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
