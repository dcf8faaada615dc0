/*
 * Serves X5 WebView resource requests locally, mirroring SystemInterceptor for the X5 request and
 * response types. The host's AssetResolver is asked first and its stream served as UTF-8
 * text/html; otherwise GET requests are looked up in CacheManager's zip packages. Returning null
 * leaves the request to the WebView.
 */
package com.liulishuo.lingoweb.cache.x5;

import androidx.annotation.NonNull;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.AssetResolver;
import com.liulishuo.lingoweb.WebViewHost;
import com.liulishuo.lingoweb.cache.CacheManager;
import com.liulishuo.lingoweb.cache.CountMap;
import com.liulishuo.lingoweb.cache.WebResponse;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;

public class X5Interceptor extends CountMap implements X5RequestInterceptor {

    private WebViewHost host;

    public X5Interceptor(@NonNull WebViewHost webViewHost) {
        host = webViewHost;
    }

    @Override
    public WebResourceResponse interceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Used for logging and the resolver; the zip lookup takes the request Uri directly.
        String url = webResourceRequest.getUrl().toString();

        // misc interceptor
        AppLogger.debug("x5 try to interceptRequest " + url);
        AssetResolver interceptor = host.getInterceptor();
        if (interceptor != null) {
            InputStream inputStream = interceptor.acquireInputStream(url);

            if (inputStream != null) {
                AppLogger.debug(String.format("EntranceUrlInterceptor %s assets success", url));

                //TODO:confirm mimeType?
                return new WebResourceResponse("text/html", "utf-8",
                        inputStream);
            }
        }

        // zip interceptor
        if ("GET".equals(webResourceRequest.getMethod())) {
            // Declared outside the try so the finally block can record whether a zip response was
            // produced.
            WebResponse resp = null;
            try {
                resp = CacheManager.getInstance().getLingoWebResponse(webResourceRequest.getUrl());

                if (resp != null) {
                    AppLogger.debug(String.format("load %s assets success", url));

                    // The MIME type comes from the suffix check in CacheManager, so only .js and
                    // .css get specific types.
                    WebResourceResponse webResourceResponse = new WebResourceResponse(resp.getMimeType(), resp.getEncoding(),
                            resp.getInputStream());
                    webResourceResponse.setResponseHeaders(resp.getHeaders());

                    return webResourceResponse;
                } else {
                    return null;
                }
            } finally {
                // Only GET requests that reached the zip lookup are counted, 1 for a zip hit and 0
                // for a miss.
                counts.put(webResourceRequest.getUrl().toString(), resp != null ? 1 : 0);
            }
        }

        return null;
    }
}
