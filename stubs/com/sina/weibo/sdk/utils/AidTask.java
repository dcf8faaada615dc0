// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves: the aid, this app install's
// id for the installed app key, made once and kept in the app's preferences; listeners get it (key "aid") on the
// main thread, or a WeiboException before WbSdk.install.
package com.sina.weibo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class AidTask {
    private static AidTask instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private AidTask(Context context) {
        this.context = context;
    }

    public static synchronized AidTask getInstance(Context context) {
        if (instance == null) {
            instance = new AidTask(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(final WeiboUtilListener listener) {
        if (WbSdk.getAuthInfo() == null) {
            main.post(() -> listener.onWeiboException(new WeiboException("WbSdk.install was not called")));
            return;
        }
        String key = "aid_" + WbSdk.getAuthInfo().getAppKey();
        SharedPreferences preferences = context.getSharedPreferences("com_weibo_sdk_aid", Context.MODE_PRIVATE);
        String aid = preferences.getString(key, null);
        if (aid == null) {
            aid = UUID.randomUUID().toString();
            preferences.edit().putString(key, aid).apply();
        }
        Bundle bundle = new Bundle();
        bundle.putString("aid", aid);
        main.post(() -> listener.onComplete(bundle));
    }
}
