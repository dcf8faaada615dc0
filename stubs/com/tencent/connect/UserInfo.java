// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: asks QQ's open API
// (graph.qq.com user/get_user_info, or the server in the system property "kion.backend") for the
// signed-in user's profile and answers on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Each call runs the request on a new thread and posts the JSON answer, or a UiError, to the main
 * thread.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                Object answer;
                try {
                    // The kion.backend system property belongs to this stub only and can point the
                    // request at another server in place of graph.qq.com.
                    String url = System.getProperty("kion.backend", "https://graph.qq.com")
                            + "/user/get_user_info?format=json"
                            + "&access_token=" + URLEncoder.encode(String.valueOf(token.getAccessToken()), "UTF-8")
                            + "&oauth_consumer_key=" + URLEncoder.encode(token.getAppId(), "UTF-8")
                            + "&openid=" + URLEncoder.encode(String.valueOf(token.getOpenId()), "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        answer = new JSONObject(out.toString("UTF-8"));
                    }
                } catch (Exception e) {
                    answer = new UiError(-2, "network error", String.valueOf(e));
                }
                final Object result = answer;
                main.post(new Runnable() {
                    @Override public void run() {
                        if (result instanceof UiError) {
                            listener.onError((UiError) result);
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }
        }).start();
    }
}
