/*
 * Retrofit interface declaring two RxJava GET calls that return raw responses for an OAuth2 access
 * token and user info.
 */
package com.liulishuo.share.a;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;

import rx.Observable;

public interface SnsApi {
	
	@GET("sns/oauth2/access_token")
	Observable<Response<ResponseBody>> getAccessToken();
	
	@GET("sns/userinfo")
	Observable<Response<ResponseBody>> getUserInfo();
}
