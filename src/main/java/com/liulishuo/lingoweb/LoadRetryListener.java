/*
 * Fallback when the prefetch takes too long. It loads the URL straight into the WebView, replacing
 * the redirect page, and then tells the caller's listener if one was given.
 */
package com.liulishuo.lingoweb;

class LoadRetryListener implements AssetResolver.TimeoutListener {
    final WebViewHost webViewHost;
    final String url;
    final WebViewHost.LoadListener listener;

    LoadRetryListener(WebViewHost webViewHost, String url, WebViewHost.LoadListener listener) {
        this.webViewHost = webViewHost;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onTimeout() {
        AppLogger.debug("LingoWeb start timeout retry loadUrl");
        webViewHost.webView.loadUrl(url);
        if (listener != null) {
            listener.onTimeout();
        }
    }
}
