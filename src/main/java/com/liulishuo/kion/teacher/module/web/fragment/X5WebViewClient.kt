/*
 * Serves requests through a lazy X5Interceptor over the fragment's WebViewHost, reports timing and
 * errors to WebViewPerformanceHandler, and switches the fragment's status layout. onPageStarted
 * shows loading, resets isError and takes a timestamp; the error callbacks set isError and show
 * the error layout; onPageFinished adds the elapsed time to duration and then shows either the
 * error or the page depending on isError.
 */
package com.liulishuo.kion.teacher.module.web.fragment

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.utils.TeacherLog
import com.liulishuo.lingoweb.cache.x5.X5Interceptor
import com.liulishuo.thanos.webview.WebViewPerformanceHandler
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import unnamed.SmttUrlCallback

class X5WebViewClient(private val fragment: WebViewFragment) : WebViewClient() {

    var isError = false
    /**
     * Starts at construction, so a finish with no prior start measures from when the client was
     * created.
     */
    var timeStamp = SystemClock.elapsedRealtime()
    /**
     * Summed over every page and never reset: pages taking 300 ms and then 200 ms leave it at 500.
     */
    var duration = 0L
    /**
     * Lazy so lingoWeb is first read at the first intercepted request, after initView has assigned
     * it.
     */
    private val interceptor by lazy { X5Interceptor(fragment.lingoWeb) }

    // the entry page the container prefetched, then the files of the offline packages
    override fun shouldInterceptRequest(p0: WebView?, p1: WebResourceRequest?): WebResourceResponse? =
            p1?.let { interceptor.interceptRequest(p0, it) } ?: super.shouldInterceptRequest(p0, p1)

    override fun onLoadResource(p0: WebView?, p1: String?) {
        WebViewPerformanceHandler.markContentArriving()
        super.onLoadResource(p0, p1)
    }

    override fun onPageFinished(p0: WebView?, p1: String?) {
        // Sends the page's resource and paint entries plus its navigation timing, as one JSON
        // string, to SmttUrlCallback along with the page URL.
        p0?.evaluateJavascript("javascript:JSON.stringify([window.performance.getEntriesByType('resource'),window.performance.getEntriesByType('paint'), window.performance.timing.toJSON()])",
                SmttUrlCallback(p1))

        super.onPageFinished(p0, p1)
        val currentSys = SystemClock.elapsedRealtime()
        val timeInterval = currentSys - timeStamp
        duration += timeInterval
        TeacherLog.error("lll onPageFinished enable = ${DebugConfig.isLingoWebOfflineCacheEnabled}, duration = $timeInterval, amountDuration = $duration, url = $p1")

        // Any main-frame error since the last page start wins; the error layout may already be
        // showing, and this call installs a new retry listener again.
        if (isError) {
            fragment.showErrorLayout()
        } else {
            fragment.hideStatusLayout()
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, p2: Bitmap?) {
        WebViewPerformanceHandler.onNavigationStart(url)
        WebViewPerformanceHandler.setWebviewKernelDescription("Android X5WebView")
        super.onPageStarted(view, url, p2)
        timeStamp = SystemClock.elapsedRealtime()
        TeacherLog.error("lll onPageStarted ==> enable = ${DebugConfig.isLingoWebOfflineCacheEnabled}, url = $url")
        fragment.showLoadingLayout()
        // Reset on every start so a failure from the previous navigation does not leave the new
        // page showing an error.
        isError = false
    }


    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // error is assumed non-null; a null error throws before the base call runs.
        WebViewPerformanceHandler.onError(error!!.errorCode, error.description.toString())
        super.onReceivedError(view, request, error)
        request?.let {
            // Android 6.0或以上，通过isForMainFrame来判断是否是主界面的错误
            if (it.isForMainFrame) {
                // Subresource failures are only reported and leave the layout alone.
                this.isError = true
                fragment.showErrorLayout()
            }
        }
    }

    /**
     * HTTP errors are only recorded; isError stays false, so a page whose main document returns an
     * error status still ends with the status layout hidden.
     */
    override fun onReceivedHttpError(p0: WebView, p1: WebResourceRequest, p2: WebResourceResponse?) {
        WebViewPerformanceHandler.onError(p2!!.statusCode, p2.reasonPhrase)
        super.onReceivedHttpError(p0, p1, p2)

    }

    /**
     * SSL errors are recorded and then left to the base class to handle.
     */
    override fun onReceivedSslError(p0: WebView, p1: SslErrorHandler?, p2: SslError?) {
        WebViewPerformanceHandler.onError(p2!!.primaryError, p2.toString())
        super.onReceivedSslError(p0, p1, p2)
    }

    /**
     * This older signature carries no request, so every error it reports marks the page as failed.
     */
    override fun onReceivedError(p0: WebView?, p1: Int, p2: String?, p3: String?) {
        WebViewPerformanceHandler.onError(p1, p2)
        super.onReceivedError(p0, p1, p2, p3)
        this.isError = true
        fragment.showErrorLayout()
    }

}
