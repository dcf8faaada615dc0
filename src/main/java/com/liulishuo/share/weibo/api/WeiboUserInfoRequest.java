/*
 * Fetches a Weibo user's profile over OkHttp: requestUserInfo builds the users/show query with the
 * app key and access token and enqueues it, and deliver posts either the body or a WeiboException
 * to the main looper. The listener therefore hears back on the main thread, whichever thread
 * OkHttp answers on.
 */
package com.liulishuo.share.weibo.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Asks the Weibo open API for a user's profile (users/show) with the signed-in token; the answer
 * reaches the listener on the main thread.
 */
public class WeiboUserInfoRequest {
    private static final String BASE_URL = "https://api.weibo.com";

    private final String appKey;
    private final Oauth2AccessToken accessToken;
    private final Handler mainHandler;

    public WeiboUserInfoRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
        // Bound to the context's main looper, so results reach the listener on the UI thread.
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Returns at once; the uid goes out as decimal text, and the token's value is read when this
     * is called.
     */
    public void requestUserInfo(long uid, final RequestListener listener) {
        // the system property "kion.backend", when set, points the Weibo host at that server
        HttpUrl url = HttpUrl.get(System.getProperty("kion.backend", BASE_URL)).newBuilder().addPathSegments("2/users/show.json")
                .addQueryParameter("source", appKey)
                .addQueryParameter("access_token", accessToken.getToken())
                .addQueryParameter("uid", String.valueOf(uid))
                .build();
        // A new OkHttpClient is created for every request, so no connection pool or cache is
        // shared between calls.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // A network failure reaches the listener as a WeiboException holding only the
                // IOException's message.
                deliver(listener, null, new WeiboException(e.getMessage()));
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that an error response's text
                // becomes the exception message; string() also closes the body.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    deliver(listener, body, null);
                } else {
                    deliver(listener, null, new WeiboException(body));
                }
            }
        });
    }

    private void deliver(final RequestListener listener, final String body, final WeiboException error) {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                // A non-null error takes precedence; otherwise the body, which may be empty text,
                // goes to onComplete.
                if (error != null) {
                    listener.onWeiboException(error);
                } else {
                    listener.onComplete(body);
                }
            }
        });
    }
}
