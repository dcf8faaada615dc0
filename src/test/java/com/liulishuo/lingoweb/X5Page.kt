package com.liulishuo.lingoweb

import android.content.Context
import android.net.Uri
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView

/** An X5 WebView joined to the container the way the app's SimpleX5WebView joins it. */
class X5Page(context: Context) : WebView(context, null, 0), WebViewWrapper, JsBridge.JsEvaluator {
    val system: android.webkit.WebView get() = getChildAt(0) as android.webkit.WebView
    override fun setJavaScriptEnabled(enable: Boolean) { settings.javaScriptEnabled = enable }
    override fun setUserAgent(userAgent: String) { settings.userAgentString = userAgent }
    override fun getUserAgent(): String = settings.userAgentString
    override fun getHistoryList(): List<String> = emptyList()
    override fun evaluate(js: String) = evaluateJavascript(js, null)
}

/** The request the X5 engine hands its client for a GET of url. */
fun getRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun getMethod() = "GET"
    override fun isForMainFrame() = true
}
