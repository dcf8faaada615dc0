/*
 * Contract implemented by X5Interceptor for X5 WebView requests, the counterpart of
 * WebRequestInterceptor for the platform WebView types.
 */
package com.liulishuo.lingoweb.cache.x5;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface X5RequestInterceptor {
    /**
     * 返回值null：并不会使用本地替换
     *
     * @return 本地替换
     */
    WebResourceResponse interceptRequest(WebView webView, WebResourceRequest webResourceRequest);
}
