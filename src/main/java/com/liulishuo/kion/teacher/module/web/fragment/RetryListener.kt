/*
 * Reacts to a retry on the fragment's status layout after a page failure: it shows the loading
 * state and reloads the web view, and the web view client's callbacks then switch the layout
 * again.
 */
package com.liulishuo.kion.teacher.module.web.fragment

import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.customview.statusview.MultiStatusLayout
import com.liulishuo.kion.teacher.customview.statusview.some.MultiStatusListener
import com.liulishuo.kion.teacher.module.web.webview.SimpleX5WebView

class RetryListener(private val webView: SimpleX5WebView, private val fragment: WebViewFragment) : MultiStatusListener.SimpleMultiStatusListener() {

    override fun onRetry() {
        fragment.requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).showLoading()
        webView.reload()
    }
}
