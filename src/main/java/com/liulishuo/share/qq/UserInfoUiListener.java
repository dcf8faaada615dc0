/*
 * Finishes a QQ login by turning the profile response into a map for the manager's LoginListener,
 * adding the open id and access token held by the Tencent instance. Profile errors and
 * cancellation go to the same listener.
 */
package com.liulishuo.share.qq;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoUiListener implements IUiListener {
    final LoginUiListener loginUiListener;

    UserInfoUiListener(LoginUiListener loginUiListener) {
        this.loginUiListener = loginUiListener;
    }

    @Override
    public void onComplete(Object o) {
        try {
            JSONObject resultData = (JSONObject) o;
            // Keys are nickname, sex (from gender), headimgurl (from figureurl_qq_2), unionid
            // (holding the open id) and access_token.
            HashMap<String, Object> wxMap = new HashMap<>();
            wxMap.put("nickname", resultData.getString("nickname"));
            wxMap.put("sex", resultData.getString("gender"));
            wxMap.put("headimgurl", resultData.getString("figureurl_qq_2"));

            wxMap.put("unionid", loginUiListener.manager.tencent.getOpenId());
            wxMap.put("access_token", loginUiListener.manager.tencent.getAccessToken());
            if (loginUiListener.manager.loginListener != null) {
                loginUiListener.manager.loginListener.onSuccess(wxMap);
            }
        } catch (JSONException e) {
            Log.e("QQLoginManager", "get user info error", e);
            if (loginUiListener.manager.loginListener != null) {
                loginUiListener.manager.loginListener.onError();
            }
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (loginUiListener.manager.loginListener != null) {
            loginUiListener.manager.loginListener.onError();
        }
    }

    @Override
    public void onCancel() {
        if (loginUiListener.manager.loginListener != null) {
            loginUiListener.manager.loginListener.onCancel();
        }
    }
}
