/*
 * The WebView operations that WebViewHost needs, so the host does not depend on a concrete WebView
 * class.
 */
package com.liulishuo.lingoweb;

import java.util.List;

public interface WebViewWrapper {

    void setJavaScriptEnabled(boolean enable);

    void addJavascriptInterface(Object object, String name);

    void setUserAgent(String userAgent);

    String getUserAgent();

    boolean canGoBack();

    List<String> getHistoryList();

    void loadUrl(String url);

    void loadData(String data, String mimeType, String encoding);

}
