/*
 * Adds a fixed set of query parameters to every request that passes through an OkHttp client, and
 * keeps whatever query the URL already has.
 */
package com.liulishuo.share.wechat;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class QueryParamInterceptor implements Interceptor {
  /**
   * Keyed by name, so adding the same name twice keeps only the last value. HashMap has no
   * ordering, so the appended parameters may come out in any order.
   */
  private final Map<String, String> queryParams = new HashMap<>();
  private final Map<String, String> encodedQueryParams = new HashMap<>();

  public void addQueryParam(String name, String value) {
    queryParams.put(name, value);
  }

  public void addQueryParams(Map<String, String> params) {
    queryParams.putAll(params);
  }

  /**
   * Encoded pairs are appended as given, with no further percent-encoding, so callers must pass
   * values that are already encoded.
   */
  public void addEncodedQueryParam(String encodedName, String encodedValue) {
    encodedQueryParams.put(encodedName, encodedValue);
  }

  public void addEncodedQueryParams(Map<String, String> params) {
    encodedQueryParams.putAll(params);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    HttpUrl originalHttpUrl = originalRequest.url();

    HttpUrl.Builder builder = originalHttpUrl.newBuilder();

    // addQueryParameter appends rather than replaces, so a name already in the URL appears twice:
    // ?a=1 plus a=2 gives ?a=1&a=2.
    if (!queryParams.isEmpty()) {
      for (Map.Entry<String, String> p : queryParams.entrySet()) {
        builder.addQueryParameter(p.getKey(), p.getValue());
      }
    }

    if (!encodedQueryParams.isEmpty()) {
      for (Map.Entry<String, String> p : encodedQueryParams.entrySet()) {
        builder.addEncodedQueryParameter(p.getKey(), p.getValue());
      }
    }

    HttpUrl url = builder.build();

    Request.Builder requestBuilder = originalRequest.newBuilder().url(url);

    Request request = requestBuilder.build();
    return chain.proceed(request);
  }
}
