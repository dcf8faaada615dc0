/*
 * Exercises the WebView container through X5Page: JsBridge calls from the page to native code and
 * back, the user agent the host sets, and the entry page prefetch with its timeout fallback. Each
 * test gets a fresh backend and a WebViewHost over a fresh X5Page. The Robolectric shadow of the
 * page's system WebView exposes the registered JavaScript interface, the last script evaluated and
 * the last URL loaded. pageCalls() plays the page: it invokes the bridge the way page script
 * would, idles the main looper so the answer is posted, and returns the callback script that
 * resulted.
 */
package com.liulishuo.lingoweb

import backend.BackendServer
import backend.WebCacheServer
import com.google.gson.annotations.SerializedName
import com.liulishuo.lingoweb.cache.x5.X5Interceptor
import com.liulishuo.lingoweb.convert.GlideIObjectConvertImpl
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WebContainerTest {

    /**
     * SerializedName maps name to teacher_name in JSON, and the rename test relies on this both
     * for reading the parameter and for writing the result.
     */
    class Teacher(@SerializedName("teacher_name") val name: String, val classes: Int)

    /** A page's bridge as the app writes one: @WebMethod handlers, JSON and Gson models. */
    class PageBridge(evaluator: JsEvaluator) : JsBridge(evaluator) {
        /**
         * The convert factory added here serves handlers whose parameters and results are models,
         * such as rename's Teacher; sum takes the JSONObject as it is.
         */
        init { addConvertFactory(GlideIObjectConvertImpl()) }

        @WebMethod("sum")
        fun sum(params: JSONObject): Int = params.getInt("a") + params.getInt("b")

        @WebMethod("rename")
        fun rename(teacher: Teacher?): Teacher = Teacher("Ms ${teacher!!.name}", teacher.classes + 1)

        /**
         * Throws so the error path can be seen: the exception's message goes back as the
         * callback's first argument.
         */
        @WebMethod("getAuthData")
        fun getAuthData(): String = throw IllegalStateException("not signed in")
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var page: X5Page
    private lateinit var host: WebViewHost

    @Before
    fun setUp() {
        server = BackendServer.start()
        page = X5Page(app)
        host = WebViewHost(page, OkHttpFetcher(OkHttpClient.Builder()))
    }

    @After
    fun tearDown() = server.stop()

    private fun pageCalls(method: String, params: String?, callback: String): String? {
        (shadowOf(page.system).getJavascriptInterface("AndroidApi") as JsBridge).invoke(method, params, callback)
        ShadowLooper.idleMainLooper()
        return shadowOf(page.system).lastEvaluatedJavascript
    }

    @Test
    fun aPageCallsHandlersThroughAndroidApiAndItsCallbackGetsTheResultOrTheError() {
        host.registerBridge(PageBridge(page))
        assertTrue(page.settings.javaScriptEnabled)

        // Callbacks take (error, result), so a success passes null first and then the result.
        assertEquals("cb1(null,3)", pageCalls("sum", """{"a":1,"b":2}""", "cb1"))
        assertEquals("""cb2(null,{"teacher_name":"Ms Li","classes":3})""",
                pageCalls("rename", """{"teacher_name":"Li","classes":2}""", "cb2"))
        assertEquals("""cb3({"message":"not signed in"})""", pageCalls("getAuthData", null, "cb3"))
        // A method name with no handler is answered with an error that names the method.
        assertEquals("""cb4({"message":"can not find method logout"})""", pageCalls("logout", "{}", "cb4"))
    }

    @Test
    fun nativeCodeCallsAPageFunctionWithItsArguments() {
        val bridge = PageBridge(page)

        // Arguments go in call order: strings quoted, numbers and JSON objects inlined.
        assertTrue(bridge.evaluateJavascript("onActive", "back", 2, JSONObject(mapOf("tab" to 1))))
        assertEquals("""onActive("back",2,{"tab":1})""", shadowOf(page.system).lastEvaluatedJavascript)
        // a page that registered no callback names it "undefined": nothing runs
        assertFalse(bridge.evaluateJavascript("undefined"))
        // The last script is still the earlier one, which shows the "undefined" call ran nothing.
        assertEquals("""onActive("back",2,{"tab":1})""", shadowOf(page.system).lastEvaluatedJavascript)
    }

    @Test
    fun theEntryPageIsPrefetchedWithTheAppsUserAgentAndServedToTheWebViewWithoutAReload() {
        val url = server.part(WebCacheServer::class.java).staticUrl() + "index.html"
        // attach appends " name/version (ClientId/id)" to the WebView's user agent.
        host.attach("KION_TEACHER", "1.2.0", "device-7")
        assertTrue(page.userAgent.endsWith(" KION_TEACHER/1.2.0 (ClientId/device-7)"))

        host.load(url)
        // load hands the WebView a dispatch page that redirects to the url, rather than loading
        // the url directly.
        assertTrue(shadowOf(page.system).lastLoadData.data.contains("window.location.replace('$url')"))

        // the dispatch page sends the WebView to the url; the prefetched page answers it
        val response = X5Interceptor(host).interceptRequest(page, getRequest(url))!!
        // The interceptor answers with the prefetched content of the entry page.
        assertTrue(response.data.reader().readText().startsWith("<html><head><link rel=\"stylesheet\""))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // After 2 s of looper time no loadUrl has happened, so the page was not fetched a second
        // time.
        assertNull(shadowOf(page.system).lastLoadedUrl)
    }

    @Test
    fun whenTheWebViewNeverAsksForTheEntryPageItIsLoadedAgainAfterTheTimeout() {
        val url = server.part(WebCacheServer::class.java).staticUrl() + "index.html"
        var timedOut = false
        // The listener records the timeout, which is set at 500 ms.
        host.loadWithTimeout(url, 500, WebViewHost.LoadListener { timedOut = true })

        // At 400 ms, before the timeout, nothing has been loaded. 200 ms more passes 500 ms, and
        // then the host loads the url itself and tells the listener.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(page.system).lastLoadedUrl)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(url, shadowOf(page.system).lastLoadedUrl)
        assertTrue(timedOut)
    }
}
