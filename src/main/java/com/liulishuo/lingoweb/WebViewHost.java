/*
 * Front for loading pages into a wrapped WebView. On API 21 and up, a load starts a background
 * prefetch through AssetResolver and shows a redirect page. If the prefetch is not taken in time,
 * LoadRetryListener loads the URL directly. The class also keeps the user agent sent with
 * prefetches in step with the WebView and exposes JsBridge objects to scripts.
 */
package com.liulishuo.lingoweb;

import android.os.Build;

import androidx.annotation.NonNull;

import com.liulishuo.lingoweb.utils.UserAgentUtils;

import java.util.List;

/**
 * 管理交互和组件
 */

public class WebViewHost {

    private AssetResolver assetResolver;

    WebViewWrapper webView;

    String userAgent;

    /**
     * Milliseconds, since the resolver passes it to Handler.postDelayed.
     */
    public static final long DEFAULT_TIMEOUT = 1000;

    private String lastUrl;

    public interface LoadListener {
        void onTimeout();
    }

    public WebViewHost(@NonNull WebViewWrapper webViewWrapper, @NonNull HttpFetcher fetcher) {
        this.webView = webViewWrapper;
        userAgent = webViewWrapper.getUserAgent();
        assetResolver = new AssetResolver(new UserAgentFetcher(this, fetcher));
    }


    public void load(String url) {
        loadWithTimeout(url, DEFAULT_TIMEOUT, null);
    }

    public AssetResolver getInterceptor() {
        return assetResolver;
    }


    public void attach(@NonNull String userAgent, @NonNull String clientVersion, @NonNull String clientId) {
        String customizeUserAgent = UserAgentUtils.buildUserAgent(clientId, clientVersion, userAgent);
        // The built agent is appended after the WebView's current one with a space. The same
        // string is then used by the WebView and by prefetch requests.
        this.userAgent = String.format("%s %s", webView.getUserAgent(), customizeUserAgent);
        webView.setUserAgent(this.userAgent);
        AppLogger.debug(String.format("jsbridge attach webview userAgent = %s", this.userAgent));
    }


    public boolean canGoBack() {
        if (webView.canGoBack()) {
            List<String> historyList = webView.getHistoryList();
            StringBuilder builder = new StringBuilder();
            for (String s : historyList) {
                builder.append(s).append('\n');
            }
            AppLogger.debug(String.format("historyList size = %d content = %s", historyList.size(), builder.toString()));
            // A single history entry that is the redirect page means there is no real page to go
            // back to.
            if (historyList.size() == 1) {
                return !assetResolver.isDispatchPage(historyList.get(0));
            }
            return true;
        }
        return false;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void loadWithTimeout(String url, long timeout, LoadListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lastUrl = url;
            assetResolver.start(url, timeout, new LoadRetryListener(this, url, listener));
            AppLogger.debug("LingoWeb start dispatch");
            webView.loadData(assetResolver.buildDispatchHtml(url), "text/html", "utf-8");
        } else {
            webView.loadUrl(url);
        }
    }


    public void registerBridge(@NonNull JsBridge bridge) {
        webView.setJavaScriptEnabled(true);
        // Scripts reach the bridge as window.AndroidApi, for example AndroidApi.invoke(name,
        // params, callback).
        webView.addJavascriptInterface(bridge, "AndroidApi");
    }

}
