/*
 * Adapts HttpFetcher to the resolver by adding a User-Agent header. The value is read from the
 * host on every fetch, so an agent set by attach applies to later prefetches.
 */
package com.liulishuo.lingoweb;

import java.util.HashMap;
import java.util.Map;

class UserAgentFetcher implements AssetResolver.UrlFetcher {

    final WebViewHost webViewHost;
    final HttpFetcher fetcher;

    UserAgentFetcher(WebViewHost webViewHost, HttpFetcher fetcher) {
        this.webViewHost = webViewHost;
        this.fetcher = fetcher;
    }

    @Override
    public HttpResponse fetch(String url) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", webViewHost.userAgent);
        return fetcher.fetch(url, headers);
    }
}
