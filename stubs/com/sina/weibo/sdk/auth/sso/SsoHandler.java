// Stand-in for the Weibo open SDK 4.x (com.sina.weibo.sdk), which no registry serves. Sign-in goes to the Weibo
// app (package com.sina.weibo) as an activity for result with the installed app key, redirect URL and
// scope (authorizeWeb: to Weibo's sign-in page in the browser, same answer); Weibo's answer (a token, an
// error, or a cancel) reaches the listener through authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Both sign-in paths need WbSdk.install first, because WbSdk.authInfo throws before it.
 */
public class SsoHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    public static final String WEB_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

    protected Activity mAuthActivity;
    protected WbAuthListener authListener;

    public SsoHandler(Activity activity) {
        this.mAuthActivity = activity;
    }

    /**
     * In this stub, authorize always goes to the Weibo app, so it fails when that app is missing;
     * the SDK's authorize falls back to its web sign-in in that case.
     */
    public void authorize(WbAuthListener listener) {
        clientSso(listener);
    }

    public void authorizeClientSso(WbAuthListener listener) {
        clientSso(listener);
    }

    private void clientSso(WbAuthListener listener) {
        this.authListener = listener;
        AuthInfo info = WbSdk.authInfo();
        Intent intent = new Intent().setClassName(WEIBO_PACKAGE, SSO_ACTIVITY)
                .putExtra("appKey", info.getAppKey())
                .putExtra("redirectUri", info.getRedirectUrl())
                .putExtra("scope", info.getScope())
                .putExtra("packagename", mAuthActivity.getPackageName());
        mAuthActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * The sign-in page opens through an ACTION_VIEW intent to whatever app handles the link, where
     * the SDK shows the page in its own in-app web activity.
     */
    public void authorizeWeb(WbAuthListener listener) {
        this.authListener = listener;
        AuthInfo info = WbSdk.authInfo();
        Uri page = Uri.parse(WEB_AUTHORIZE).buildUpon()
                .appendQueryParameter("client_id", info.getAppKey())
                .appendQueryParameter("redirect_uri", info.getRedirectUrl())
                .appendQueryParameter("scope", info.getScope())
                .appendQueryParameter("response_type", "token").build();
        mAuthActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, page), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener listener = authListener;
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
            return;
        }
        Bundle extras = data.getExtras() == null ? new Bundle() : data.getExtras();
        String error = extras.getString("error");
        if (error != null) {
            if ("access_denied".equals(error)) {
                listener.cancel();
            } else {
                listener.onFailure(new WbConnectErrorMessage(error, extras.getString("error_description", error)));
            }
            return;
        }
        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(extras);
        if (token.isSessionValid()) {
            listener.onSuccess(token);
        } else {
            listener.onFailure(new WbConnectErrorMessage("invalid_token", "Weibo gave no valid token"));
        }
    }
}
