/*
 * Receives the QQ authorization result for a QqLoginManager. On a complete response it stores the
 * access token, expiry and open id on the manager's Tencent instance, then asks for the user's
 * profile through a UserInfoUiListener, which reports to the manager's LoginListener. Missing or
 * empty credentials, SDK errors and cancellation go straight to that listener. Every path ends by
 * calling releaseUiListener on the manager.
 */
package com.liulishuo.share.qq;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class LoginUiListener implements IUiListener {
    final QqLoginManager manager;

    LoginUiListener(QqLoginManager qqLoginManager) {
        manager = qqLoginManager;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject values = (JSONObject) response;
        try {
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            // All three values must be non-empty; getString already throws when a key is absent,
            // which the catch below turns into onError.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                manager.tencent.setAccessToken(token, expires);
                manager.tencent.setOpenId(openId);
            } else {
                if (manager.loginListener != null) {
                    manager.loginListener.onError();
                }
                manager.releaseUiListener();
                return;
            }
        } catch (JSONException e) {
            Log.e("QQLoginManager", "login error", e);
            if (manager.loginListener != null) {
                manager.loginListener.onError();
            }
            manager.releaseUiListener();
            return;
        }

        // get user's info
        com.tencent.connect.UserInfo userInfo = new com.tencent.connect.UserInfo(manager.mContext, manager.tencent.getQQToken());
        userInfo.getUserInfo(new UserInfoUiListener(this));
        // The release runs right after the profile request is issued, not after that request
        // answers.
        manager.releaseUiListener();
    }

    @Override
    public void onError(UiError e) {
        if (manager.loginListener != null) {
            manager.loginListener.onError();
        }
        manager.releaseUiListener();
    }

    @Override
    public void onCancel() {
        if (manager.loginListener != null) {
            manager.loginListener.onCancel();
        }
        manager.releaseUiListener();
    }
}
