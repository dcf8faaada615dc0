/*
 * Turns WeChat's access-token response into the follow-up user-info request. It parses the body as
 * JSON and stores access_token on the shared WechatLogin, where UserInfoSubscriber reads it later.
 * It then calls getUserInfo with access_token and openid added as query parameters. A failure to
 * read or parse the body becomes an error Observable.
 */
package com.liulishuo.share.wechat;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * 3. 访问人access_token & openID
 */
class AccessTokenMapper
    implements Func1<Response<ResponseBody>, Observable<Response<ResponseBody>>> {
  final WechatLogin wechatLogin;

  AccessTokenMapper(WechatLogin login) {
    wechatLogin = login;
  }

  @Override public Observable<Response<ResponseBody>> call(Response<ResponseBody> response) {
    try {
      String jsonString = response.body().string();
      JSONObject accessTokenJson = new JSONObject(jsonString);
      // Stored before the second request so that this same WechatLogin instance carries the token
      // into the final user-info map.
      wechatLogin.accessToken = accessTokenJson.getString("access_token");
      String openId = accessTokenJson.getString("openid");

      // request user info
      Map<String, String> params = new HashMap<>();
      params.put("access_token", wechatLogin.accessToken);
      params.put("openid", openId);
      return wechatLogin.buildApi(params).getUserInfo();
    } catch (Exception e) {
      // a refused code answers without access_token: end the login with an error (merge drops a null)
      return Observable.error(e);
    }
  }
}
