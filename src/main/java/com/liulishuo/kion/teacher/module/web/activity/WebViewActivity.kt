/*
 * Shows a web page, whose URL arrives in the launch intent, inside a toolbar layout by hosting one
 * WebViewFragment. initView relies on handleIntent having stored the URL, and passes it to the
 * fragment along with this activity as the FragmentInteraction that supplies the toolbar. Back
 * presses first walk the page history of the fragment's web view and leave the screen only when
 * there is nothing to go back to.
 */
package com.liulishuo.kion.teacher.module.web.activity

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarLayout
import com.liulishuo.kion.teacher.module.web.fragment.WebViewFragment

class WebViewActivity : BaseActivity(), WebViewFragment.FragmentInteraction {


    companion object {
        private const val EXTRA_URL = "url"

        /**
         * The URL defaults to an empty string; a null URL is still put into the extra and comes
         * back as null in handleIntent.
         */
        fun start(context: Context, url: String? = "") {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            context.startActivity(intent)
        }
    }

    private var url: String? = ""
    private var webViewFragment: WebViewFragment? = null

    override fun handleIntent(intent: Intent) {
        url = intent.getStringExtra(EXTRA_URL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_base_toolbar
    }

    override fun initView() {
        // When a fragment is already found, webViewFragment stays null, so onBackPressedSupport
        // takes the default path and skips page history.
        if (findFragment(WebViewFragment::class.java) == null) {
            webViewFragment = WebViewFragment.newInstance(url, this)
            webViewFragment?.let {
                loadRootFragment(R.id.fl_container, it)
            }
        }
    }

    override fun initData() {
        getToolbarLayout().setLeftBackIcon()
    }

    override fun initListeners() {
    }

    /**
     * Also satisfies FragmentInteraction, so the fragment's JS handler gets its toolbar through
     * this call.
     */
    override fun getToolbarLayout(): ToolbarLayout {
        return super.getToolbarLayout()
    }

    override fun onBackPressedSupport() {
        // Step back through the page history before leaving the screen
        val webview = webViewFragment?.webView
        if (webViewFragment == null) {
            super.onBackPressedSupport()
        } else if (webview != null) {
            if (webview.canGoBack()) {
                webview.goBack()
            } else {
                super.onBackPressedSupport()
            }
        }
    }
}
