/*
 * Contract for handing a platform WebView request to local handling; SystemInterceptor returns
 * null to let the WebView load normally.
 */
package com.liulishuo.lingoweb.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebRequestInterceptor {
    WebResourceResponse interceptRequest(WebView webView, WebResourceRequest request);
}
