/*
 * Weibo login. The constructor registers the SDK with the configured app key. login clears any
 * stored token and starts SSO, then AuthListener saves a valid token and requests the user
 * profile. UserInfoRequestListener turns the reply into the data passed to the LoginListener. The
 * host activity must forward onActivityResult here for SSO to finish.
 */
package com.liulishuo.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.liulishuo.share.ShareConfig;
import com.liulishuo.share.model.LoginListener;
import com.liulishuo.share.model.LoginProvider;
import com.liulishuo.share.weibo.api.WeiboUserInfoRequest;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

public class WeiboLoginHelper implements LoginProvider {

    private static final String REDIRECT_URL = "http://www.share-demo.example";
    /**
     * Comma-separated permissions requested at authorization, passed to AuthInfo together with the
     * app key and redirect URL.
     */
    private static final String SCOPE =
        "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog";

    /**
     * Package-visible so UserInfoRequestListener can read the stored token through it.
     */
    Activity activity;
    private final String appKey;
    private WeiboUserInfoRequest apiClient;
    private SsoHandler ssoHandler;
    // 认证
    private AuthInfo authInfo = null;
    /**
     * Package-visible for UserInfoRequestListener; it may be null, and every callback checks for
     * that.
     */
    LoginListener listener;

    /**
     * 获取用户信息的请求回调
     */
    private RequestListener mListener = new UserInfoRequestListener(this);

    public WeiboLoginHelper(Activity activity) {
        this.activity = activity;
        appKey = ShareConfig.getInstance().getSinaAppKey();
        if (TextUtils.isEmpty(appKey)) {
            // Thrown before any SDK setup, so a helper is never built without a key.
            throw new IllegalStateException("empty sina app key");
        }
        // 初始化
        authInfo = new AuthInfo(activity, appKey, REDIRECT_URL, SCOPE);
        WbSdk.install(activity, authInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(LoginListener listener) {
        this.listener = listener;
        // 清理微博登录 Session
        AccessTokenKeeper.clear(activity);
        // Kept in a field so onActivityResult can hand the SSO result to the same handler.
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new AuthListener());
    }

    /**
     * 微博认证授权回调类。
     * 授权成功后保存 Token 并请求用户信息。
     */
    private class AuthListener implements WbAuthListener {

        @Override public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            // A null or expired token ends here with no listener callback.
            if (oauth2AccessToken != null && oauth2AccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(activity, oauth2AccessToken);
                apiClient = new WeiboUserInfoRequest(activity, appKey, oauth2AccessToken);
                // The uid arrives as a string; Long.parseLong throws NumberFormatException if it
                // is not numeric.
                apiClient.requestUserInfo(Long.parseLong(oauth2AccessToken.getUid()), mListener);
            }
        }

        @Override
        public void cancel() {
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
