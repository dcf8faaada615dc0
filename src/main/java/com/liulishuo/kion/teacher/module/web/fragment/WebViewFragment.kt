/*
 * Builds an X5 web view at runtime, puts it in the layout's container and wraps it in a
 * WebViewHost that attaches app details and registers the JS bridge backed by a lazily created
 * KionJSHandler. Loading starts in onLazyInitView, either through the host when the offline cache
 * is on or straight on the web view. X5WebViewClient reads lingoWeb for request interception and
 * drives the status layout through the show and hide methods here. onDestroy tears the web view
 * down and clears the reference.
 */
package com.liulishuo.kion.teacher.module.web.fragment

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.customview.statusview.MultiStatusLayout
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarLayout
import com.liulishuo.kion.teacher.basic.fragment.BaseLayoutFragment
import com.liulishuo.kion.teacher.module.web.KionJSHandler
import com.liulishuo.kion.teacher.module.web.KionJsBridge
import com.liulishuo.kion.teacher.module.web.webview.SimpleX5WebView
import com.liulishuo.lingoweb.OkHttpFetcher
import com.liulishuo.lingoweb.WebViewHost
import com.liulishuo.lingoweb.util.LingoWebUtils
import com.liulishuo.thanos.webview.WebViewPerformanceHandler
import okhttp3.OkHttpClient

open class WebViewFragment : BaseLayoutFragment() {

    companion object {

        const val ARG_URL = "url"

        /**
         * The interaction is set through the setter rather than the arguments; a fragment built
         * any other way keeps it null, and the JS handler then gets a null toolbar.
         */
        fun newInstance(url: String? = "", fragmentInteraction: FragmentInteraction): WebViewFragment {
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString(ARG_URL, url)
            fragment.arguments = bundle
            fragment.setFragmentInteraction(fragmentInteraction)
            return fragment
        }
    }

    interface FragmentInteraction {
        fun getToolbarLayout(): ToolbarLayout?
    }

    var webView: SimpleX5WebView? = null
    private var url: String? = ""
    private var fragmentInteraction: FragmentInteraction? = null
    /**
     * Assigned only in initView once the web view exists; onLazyInitView with the offline cache on
     * and the client's interceptor both read it, so reading it earlier throws.
     */
    internal lateinit var lingoWeb: WebViewHost
    /**
     * One client per fragment, created with the fragment itself so it can call back into the
     * status layout methods.
     */
    private val webViewClient = X5WebViewClient(this)

    fun setFragmentInteraction(fragmentInteraction: FragmentInteraction) {
        this.fragmentInteraction = fragmentInteraction
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_webview
    }

    override fun handleArguments() {
        url = arguments?.getString(ARG_URL)
    }

    override fun initView() {
        // Without a context this returns early, leaving webView null and lingoWeb unset.
        val context = context ?: return

        // The two marks bracket only the web view's construction, for the performance timing.
        WebViewPerformanceHandler.markInitStart()
        webView = SimpleX5WebView(context)
        WebViewPerformanceHandler.markInitFinished()


        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        requireView().findViewById<FrameLayout>(R.id.flContainer)
                .addView(webView, lp)

        webView?.let { web ->
            web.setWebViewClient(webViewClient)

            val fetcher = OkHttpFetcher(OkHttpClient.Builder())
            val webHost = WebViewHost(web, fetcher)
            // Attaches a fixed app name plus the app version and device ID from the host activity.
            webHost.attach("KION_TEACHER", BaseContextHelper.getAppVersion(_mActivity), LingoWebUtils.getDeviceId(_mActivity))
            // Reading kionJSHandler here is its first access, so the lazy handler is created at
            // this point with whatever toolbar the interaction gives now.
            webHost.registerBridge(KionJsBridge(_mActivity, web, kionJSHandler))

            lingoWeb = webHost
        }

        // Starts on content; the client switches to loading when the first page starts.
        requireView().findViewById<MultiStatusLayout>(R.id.multiStatusLayout).showContentOrEmpty()
    }


    override fun initListeners() {
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, the handler's active callback is run again in
        // the page.
        kionJSHandler.evaluateActiveCallback()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if (DebugConfig.isLingoWebOfflineCacheEnabled) {
            // url may be null or empty here if the arguments held no URL.
            lingoWeb.load(url)
        } else {
            webView?.loadUrl(url)
        }
    }

    /**
     * Lazy, so the toolbar is captured once at first access and later setFragmentInteraction calls
     * don't change it.
     */
    private val kionJSHandler: KionJSHandler by lazy {
        KionJSHandler(_mActivity, this, fragmentInteraction?.getToolbarLayout())
    }

    internal fun showLoadingLayout() {
        view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.showLoading()
    }

    /**
     * Does nothing once webView is null; each call installs a fresh RetryListener tied to the
     * current web view.
     */
    internal fun showErrorLayout() {
        webView?.let {
            view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.showError()
            view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.setMultiStatusListener(RetryListener(it, this))
        }
    }

    internal fun hideStatusLayout() {
        view?.findViewById<MultiStatusLayout>(R.id.multiStatusLayout)?.hindAll()
    }

    override fun onDestroy() {
        webView?.let { web ->
            web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            web.clearHistory()

            web.parent?.let {
                (it as ViewGroup).removeView(web)
            }
            web.stopLoading()

            web.removeAllViews()
            web.destroy()
            // Clearing the field makes showErrorLayout a no-op and makes the activity ignore back
            // presses from here on.
            webView = null
        }
        super.onDestroy()
    }
}
