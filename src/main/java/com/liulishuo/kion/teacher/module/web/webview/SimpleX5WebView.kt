/*
 * Configures a Tencent X5 WebView once, from init, and adapts it to the lingoweb WebViewWrapper
 * and JsBridge.JsEvaluator interfaces. Because the settings run during construction, every
 * instance starts configured, including ones inflated from XML through the JvmOverloads
 * constructors.
 */
package com.liulishuo.kion.teacher.module.web.webview

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.lingoweb.WebViewWrapper
import com.liulishuo.lingoweb.JsBridge
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView

class SimpleX5WebView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attributeSet, defStyleAttr), WebViewWrapper, JsBridge.JsEvaluator {
  init {
    initSettings()
  }

  /**
   * Settings apply top to bottom, and a later call replaces an earlier one, so built-in zoom
   * controls are first turned off but end up enabled.
   */
  private fun initSettings() {
    settings.cacheMode = -1
    settings.setSupportZoom(true)
    settings.domStorageEnabled = true
    settings.useWideViewPort = true
    settings.loadWithOverviewMode = true
    settings.builtInZoomControls = false
    settings.pluginState = WebSettings.PluginState.ON_DEMAND
    settings.mediaPlaybackRequiresUserGesture = false
    settings.textZoom = 100
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.domStorageEnabled = true
    // Mixed-content mode is only set on API 21 and up; older devices keep the engine default.
    if (Build.VERSION.SDK_INT >= 21) {
      settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }
    settings.javaScriptCanOpenWindowsAutomatically = true
    settings.setAllowFileAccess(true)
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
    settings.setSupportZoom(true)
    settings.setBuiltInZoomControls(true)
    settings.setUseWideViewPort(true)
    settings.setSupportMultipleWindows(true)
    settings.setAppCacheEnabled(true)
    settings.setDomStorageEnabled(true)
    settings.setGeolocationEnabled(true)
    settings.setUserAgent(BaseContextHelper.getUserAgent(context))
    settings.setAppCacheMaxSize(Long.MAX_VALUE)
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
  }

  override fun setUserAgent(userAgent: String?) {
    settings.userAgentString = userAgent
  }

  override fun getUserAgent(): String {
    return settings.userAgentString
  }

  override
  /**
   * Collects URLs from index 0 up to but not including currentIndex, so the current page is left
   * out. For example, with history A, B, C and C current, the result is [A, B]; on the first page
   * the result is empty.
   */
  fun getHistoryList(): List<String> {
    val webBackForwardList = copyBackForwardList()
    var list = mutableListOf<String>()
    for (i in 0 until webBackForwardList.currentIndex) {
      val item = webBackForwardList.getItemAtIndex(i)
      list.add(item.url)
    }
    return list
  }

  override fun setJavaScriptEnabled(flag: Boolean) {
    settings.javaScriptEnabled = flag
  }

  override
  /**
   * On KitKat and up the script goes to evaluateJavascript with no result callback. Older versions
   * wrap it in a self-invoking function loaded as a javascript: URL, so "a()" becomes
   * "javascript:(function(){a()}())".
   */
  fun evaluate(script: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      evaluateJavascript(script, null)
    } else {
      loadUrl(String.format("javascript:(function(){%s}())", script))
    }
  }
}
