// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: keeps the app's
// AuthInfo (app key, redirect URL, scope) for the sign-in and share calls.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The installed AuthInfo; the SDK refuses to work before install. */
    public static AuthInfo authInfo() {
        checkInit();
        return authInfo;
    }

    public static void checkInit() {
        if (authInfo == null) {
            throw new IllegalStateException("WbSdk.install was not called");
        }
    }

    /** The installed AuthInfo, null before install. */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
