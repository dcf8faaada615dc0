/*
 * Answers platform WebView resource requests from local sources before the network. The host's
 * AssetResolver is asked first and any stream it returns is served as UTF-8 text/html; otherwise
 * GET requests are looked up in CacheManager's zip packages. Returning null leaves the request to
 * the WebView's own loading.
 */
package com.liulishuo.lingoweb.cache;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.liulishuo.lingoweb.AppLogger;
import com.liulishuo.lingoweb.AssetResolver;
import com.liulishuo.lingoweb.WebViewHost;

import java.io.InputStream;

public class SystemInterceptor extends CountMap implements WebRequestInterceptor {


    private WebViewHost host;

    public SystemInterceptor(@NonNull WebViewHost webViewHost) {
        host = webViewHost;
    }

    @RequiresApi(api = 21)
    @Override
    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        Uri originUrl = request.getUrl();
        String url = request.getUrl().toString();

        // misc interceptor
        AppLogger.debug("try to interceptRequest " + url);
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
        if ("GET".equals(request.getMethod())) {
            // Declared outside the try so the finally block can tell whether the zip lookup
            // produced a response.
            WebResponse response = null;
            try {
                response = CacheManager.getInstance().getLingoWebResponse(originUrl);

                if (response != null) {
                    AppLogger.debug(String.format("load %s assets success", url));

                    WebResourceResponse webResourceResponse = new WebResourceResponse(response.getMimeType(), response.getEncoding(),
                            response.getInputStream());
                    webResourceResponse.setResponseHeaders(response.getHeaders());

                    return webResourceResponse;
                } else {
                    return null;
                }
            } finally {
                // Each GET URL reaching the zip lookup is recorded in the inherited counts, 1 when
                // served from a zip and 0 otherwise; resolver hits and non-GET requests are not
                // recorded.
                counts.put(request.getUrl().toString(), response != null ? 1 : 0);
            }
        }

        return null;
    }

}
