/*
 * Receives the user-info response on the main thread. It builds a map of nickname, sex,
 * headimgurl, unionid and the stored access token, then hands it to the static pending login
 * listener. Every outcome then clears that listener, so one login reports only once.
 */
package com.liulishuo.share.wechat;

import android.util.Log;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import com.liulishuo.share.c.SimpleSubscriber;

/**
 * 4. 用户信息
 */
class UserInfoSubscriber extends SimpleSubscriber<Response<ResponseBody>> {

  final WechatLogin wechatLogin;

  UserInfoSubscriber(WechatLogin login) {
    wechatLogin = login;
  }

  @Override public void onNext(Response<ResponseBody> bodyResponse) {
    try {
      String jsonString = bodyResponse.body().string();
      JSONObject userInfoJson = new JSONObject(jsonString);

      HashMap<String, Object> userInfo = new HashMap<>();
      userInfo.put("nickname", userInfoJson.getString("nickname"));
      // getInt and getString throw when a field is missing, for example a body without unionid,
      // and the catch turns that into onError.
      userInfo.put("sex", userInfoJson.getInt("sex"));
      userInfo.put("headimgurl", userInfoJson.getString("headimgurl"));
      userInfo.put("unionid", userInfoJson.getString("unionid"));
      userInfo.put("access_token", wechatLogin.accessToken);

      if (WechatLogin.pendingListener != null) {
        WechatLogin.pendingListener.onSuccess(userInfo);
      }
    } catch (Exception e) {
      onError(e);
    } finally {
      // This also runs after onError, which has already cleared the listener; clearing it twice
      // does no harm.
      wechatLogin.clearPendingListener();
    }
  }

  @Override public void onError(Throwable e) {
    Log.d("wechat_login_error", e == null ? "" : e.getMessage());
    if (WechatLogin.pendingListener != null) {
      WechatLogin.pendingListener.onError();
    }

    wechatLogin.clearPendingListener();
  }
}
