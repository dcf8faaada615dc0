/*
 * Runs WeChat OAuth login. login sends an auth request and parks the listener in a static field.
 * handleAuthResult, called from WechatHandlerActivity with the result code and auth code, either
 * ends the login or exchanges the code for a token and then user info. buildApi gives Retrofit
 * clients that add the given parameters to every request, and the mapper and subscriber share this
 * instance's accessToken.
 */
package com.liulishuo.share.wechat;

import com.liulishuo.share.ShareConfig;
import com.liulishuo.share.a.SnsApi;
import com.liulishuo.share.model.LoginListener;
import com.liulishuo.share.model.LoginProvider;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatLogin implements LoginProvider {

  private static final String BASE_URL = "https://api.weixin.qq.com/";
  private static final String STATE = "sample_wechat_login";
  private static final String SCOPE = "snsapi_userinfo";

  private IWXAPI wxApi;

  /* package */ static LoginListener pendingListener;
  /* package */ String accessToken = null;

  public WechatLogin(IWXAPI api) {
    wxApi = api;
  }

  @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD") @Override
  public void login(LoginListener listener) {
    // With no API nothing is sent and the listener is never stored, so it gets no callback.
    if (wxApi != null) {
      final SendAuth.Req req = new SendAuth.Req();
      req.scope = SCOPE;
      req.state = STATE;
      wxApi.sendReq(req);

      // Static so that another WechatLogin instance, such as the one WechatHandlerActivity
      // creates, can finish the login. A second login call replaces any listener still waiting.
      pendingListener = listener;
    }
  }

  /* package */ final SnsApi buildApi(Map<String, String> params) {
    // the system property "kion.backend", when set, points the WeChat host at that server
    String backend = System.getProperty("kion.backend");
    Retrofit retrofit = new Retrofit.Builder().baseUrl(backend == null ? BASE_URL : backend + "/")
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .client(buildHttpClient(params))
        .build();
    return retrofit.create(SnsApi.class);
  }

  private OkHttpClient buildHttpClient(Map<String, String> params) {
    // 10 s to connect, 30 s to read.
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build();

    // add additional interceptor to modify every request
    OkHttpClient.Builder builder = client.newBuilder();
    // Null or empty params give a client without the interceptor.
    if (params != null && !params.isEmpty()) {
      QueryParamInterceptor interceptor = new QueryParamInterceptor();
      interceptor.addQueryParams(params);
      builder.addInterceptor(interceptor);
    }

    return builder.build();
  }

  /* package */ final void clearPendingListener() {
    pendingListener = null;
  }

  public void handleAuthResult(int result, String code) {
    // Nothing is reported when no login is waiting, for example when a callback arrives after the
    // listener was cleared.
    if (pendingListener == null) return;
    if (result == BaseResp.ErrCode.ERR_OK) {
      // start 1. app ID & app secret
      Map<String, String> params = new HashMap<>();
      // appid, secret, code and grant_type go on the token request's query string. The token
      // request and the flatMap step run on the io scheduler, and UserInfoSubscriber gets its
      // callbacks on the main thread.
      params.put("appid", ShareConfig.getInstance().getAppId());
      params.put("secret", ShareConfig.getInstance().getAppSecret());

      // 2. code
      params.put("code", code);

      // grant type
      params.put("grant_type", "authorization_code");

      // subscribe requests
      buildApi(params).getAccessToken()
          .subscribeOn(Schedulers.io())
          .flatMap(new AccessTokenMapper(this))
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new UserInfoSubscriber(this));
    } else if (result == BaseResp.ErrCode.ERR_USER_CANCEL) {
      // Cancel and error each clear the listener, so a later callback finds none.
      pendingListener.onCancel();
      clearPendingListener();
    } else {
      // ERR_COMM, and also auth denied, unsupported and sent-failed, end the login with an error
      pendingListener.onError();
      clearPendingListener();
    }
  }
}
