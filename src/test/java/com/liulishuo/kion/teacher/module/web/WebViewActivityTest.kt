/*
 * Opens WebViewActivity on a page served by the class-rule backend and calls the app's handlers
 * the way a page does, through the "AndroidApi" JavaScript interface. open() caches a signed-in
 * user, builds the activity, and keeps the inner android WebView in a field. After that, call()
 * invokes a handler with the callback name "cb" and returns the arguments the app passed back to
 * that callback. result() then parses the JSON part of a successful answer. open() must run before
 * any call(), and a second open() repoints the controller and the web view at the new page.
 */
package com.liulishuo.kion.teacher.module.web

import android.content.Intent
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.widget.TextView
import backend.FileHost
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.kion.teacher.module.web.fragment.WebViewFragment
import com.liulishuo.kion.teacher.thirdlib.ielse.imagewatcher.ImageWatcher
import com.liulishuo.lingoweb.JsBridge
import com.liulishuo.share.Device
import com.liulishuo.share.qq.TencentResultActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import unnamed.UserSession
import java.time.Duration

/** A page in WebViewActivity calls the app through "AndroidApi", as the web pages do. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open() and read by call() and the lifecycle steps, so open() must come first.
     */
    private lateinit var controller: ActivityController<WebViewActivity>
    private lateinit var web: android.webkit.WebView

    private fun open(path: String): WebViewActivity {
        // The user has a day left, and getAuthData is expected to return these exact values.
        UserSession.cacheUser(app, UserModel(userId = "42", token = "t", refreshToken = "r", nick = "Ms Li",
            expiresInSec = System.currentTimeMillis() / 1000 + 86400))
        controller = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("url", backend.url() + path)).setup()
        // Lets the activity's posted work run so the WebViewFragment is attached before it is
        // looked up.
        ShadowLooper.idleMainLooper()
        val fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().single()
        // The fragment's view wraps the android WebView as its first child.
        web = fragment.webView!!.getChildAt(0) as android.webkit.WebView
        // the offline cache's dispatch page sends the web view to the page
        assertTrue(shadowOf(web).lastLoadData.data.contains(backend.url() + path))
        return controller.get()
    }

    /** What the page's callback is called with. */
    private fun call(method: String, params: String?): String {
        (shadowOf(web).getJavascriptInterface("AndroidApi") as JsBridge).invoke(method, params, "cb")
        // Runs the reply that the handler posted to the main thread.
        ShadowLooper.idleMainLooper()
        // Leaves only the callback's arguments: "cb(null,null)" becomes "null,null".
        return shadowOf(web).lastEvaluatedJavascript.removePrefix("cb(").removeSuffix(")")
    }

    /**
     * A successful answer passes null as the first argument and the data second, so
     * "null,{\"isInstalled\":true}" parses to that object.
     */
    private fun result(method: String, params: String?) =
        JSONObject(call(method, params).removePrefix("null,"))

    @Test
    fun eachHandlerAnswersThePagesCallbackAndABadArgumentGetsTheError() {
        val activity = open("/t/klass/list")

        assertEquals("null,null", call("configNavbar", """{"title":"班级","hasShareBtn":true}"""))
        assertEquals("班级", activity.findViewById<TextView>(R.id.tv_nav_center).text.toString())
        assertEquals("分享", activity.findViewById<TextView>(R.id.tv_nav_right).text.toString())
        // Text that is not JSON is answered with an error object in the first argument, and that
        // object has a non-empty message.
        assertTrue(JSONObject(call("configNavbar", "not json")).getString("message").isNotEmpty())

        val auth = result("getAuthData", null)
        assertEquals("42", auth.getString("userId"))
        assertEquals("t", auth.getString("token"))
        assertEquals("KION_TEACHER", auth.getString("appId"))
        assertTrue(auth.getString("deviceId").isNotEmpty() && auth.has("sDeviceId"))
        val version = result("getVersionData", null)
        assertEquals("182", version.getString("buildNumber"))
        assertEquals("1.7.0", version.getString("version"))

        // QQ is reported as missing until its package is installed in the emulated device.
        assertFalse(result("isThirdPartyAppInstalled", """{"name":"QQ"}""").getBoolean("isInstalled"))
        Device.install("com.tencent.mobileqq")
        Device.install("com.tencent.mm")
        assertTrue(result("isThirdPartyAppInstalled", """{"name":"QQ"}""").getBoolean("isInstalled"))
        assertTrue(result("isThirdPartyAppInstalled", """{"name":"WeChat"}""").getBoolean("isInstalled"))

        assertEquals("null,null", call("doPage", """{"pageName":"klass_list","category":"teacher"}"""))
        assertEquals("null,null", call("doAction", """{"action":"click_klass"}"""))

        // Each listener is registered by the JavaScript function name it gives. Pausing evaluates
        // onSuspend(null,null), and resuming evaluates onActive().
        call("on.suspend", """{"listener":"onSuspend"}""")
        call("on.active", """{"listener":"onActive"}""")
        controller.pause()
        assertEquals("onSuspend(null,null)", shadowOf(web).lastEvaluatedJavascript)
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertEquals("onActive()", shadowOf(web).lastEvaluatedJavascript)

        // preload fetches every image of the list
        val files = backend.part(FileHost::class.java)
        // The number of file requests the host has seen so far.
        val before = files.ranges().size
        // Each put returns a URL, which is quoted so the list prints as a JSON array, for example
        // ["…/p1.png", "…/p2.png"].
        val images = listOf("p1.png", "p2.png").map { "\"" + files.put(it, ByteArray(16)) + "\"" }
        call("imagePreview", """{"preload":true,"url":$images}""")
        // Preloading fetches both images: exactly two more requests reach the host.
        Device.await("both images fetched") { true.takeIf { files.ranges().size == before + 2 } }

        // Opens the image viewer at index 1 of the two URLs, so the second image is shown.
        call("imagePreview", """{"index":1,"url":["${backend.url()}/files/a.png","${backend.url()}/files/b.png"]}""")
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        val watcher = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ImageWatcher>().single()
        assertEquals(1, watcher.currentPosition)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Starts a new WebViewActivity for the URL, and closeWebview finishes the current one.
        call("navigate", """{"url":"https://kion.example/t/klass/7","closeWebview":true}""")
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://kion.example/t/klass/7", next.getStringExtra("url"))
        assertTrue(activity.isFinishing)

        // A fresh page, because the previous activity is finishing.
        open("/t/assignment/list")
        call("closeWebview", null)
        assertTrue(controller.get().isFinishing)

        // Logout clears the cached user and starts the login screen.
        call("logout", null)
        assertFalse(UserSession.hasUser())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLinkIsSharedToWeChatOrQQThroughTheShareSdk() {
        Device.install("com.tencent.mm")
        Device.install("com.tencent.mobileqq")
        open("/t/klass/list")
        // A JSON fragment without braces, inserted into both share requests.
        val link = """"type":"link","link":{"title":"Lesson 3","description":"Read along","url":"https://kion.example/l/3"}"""

        assertEquals("null,null", call("shareToThirdPartyApp", """{"destinationApp":"WeChat",$link}"""))
        // Rebuilds the request sent to WeChat from its extras, to check the message it carries.
        val req = SendMessageToWX.Req(Device.awaitWeChatRequest().extras)
        assertEquals("Lesson 3", req.message.title)
        assertEquals("Read along", req.message.description)

        call("shareToThirdPartyApp", """{"destinationApp":"QQ",$link}""")
        // the share SDK's trampoline asks QQ for a result
        val toTrampoline = Device.await("the share to QQ") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == TencentResultActivity::class.java.name }
        }
        // Built from that intent, the result activity starts QQ for a result, and that intent is
        // the one checked.
        val trampoline = Robolectric.buildActivity(TencentResultActivity::class.java, toTrampoline).setup().get()
        val toQQ = shadowOf(trampoline).nextStartedActivityForResult.intent
        assertEquals("com.tencent.mobileqq", toQQ.component!!.packageName)
        // The link's URL travels in the "key_params" bundle as "targetUrl".
        assertEquals("https://kion.example/l/3", toQQ.getBundleExtra("key_params")!!.getString("targetUrl"))
    }
}
