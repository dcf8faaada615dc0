/*
 * Checks QQ sign-in end to end under Robolectric against a backend server started per test, with
 * the QQ app marked installed and the QQ app id and scope set. loginQQ launches the login from a
 * host activity, hands QQ's answer for that request to the Tencent SDK through QqLoginListener,
 * and polls for the result while the main looper runs.
 */
package com.liulishuo.russell

import android.app.Activity
import android.content.Intent
import backend.AuthServer
import backend.BackendServer
import backend.QQConnect
import com.liulishuo.russell.api.predef.createPredefApi
import com.liulishuo.russell.api.predef.updatePredefConstants
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.tencentauth.QQLoginCancelledException
import com.liulishuo.russell.tencentauth.QqLoginListener
import com.liulishuo.share.Device
import com.tencent.tauth.Tencent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentLinkedQueue

@RunWith(RobolectricTestRunner::class)
class RussellQqTest {

    private lateinit var server: BackendServer

    @Before
    fun start() {
        server = BackendServer.start()
        Device.install("com.tencent.mobileqq")
        updatePredefConstants { qq.appId = "qq-app-1"; qq.scope = "get_simple_userinfo" }
    }

    @After
    fun stop() = server.stop()

    /** loginQQ from the host activity; QQ's answer comes back through the host's onActivityResult. */
    private fun loginQQ(resultCode: Int, answer: Intent?): Either<Throwable, AuthenticationResult> {
        val api = standInAuthenticator().createPredefApi()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = ConcurrentLinkedQueue<Either<Throwable, AuthenticationResult>>()
        // The callback may run on another thread, hence the concurrent queue; with(api) brings the
        // loginQQ extension into scope.
        with(api) { host.loginQQ { results.add(it) } }
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals("qq-app-1", request.intent.getBundleExtra("key_params")!!.getString("client_id"))
        // Passing the launched request's own code makes the answer arrive as if the host's
        // onActivityResult had received it.
        Tencent.onActivityResultData(request.requestCode, resultCode, answer, QqLoginListener)
        // Idles the main looper and polls until the callback has added a result, failing after ten
        // seconds.
        return Device.await("the sign-in result") { results.poll() }
    }

    @Test
    fun signsInWithQqsTokenAndACancelEndsInTheSdksError() {
        val qq = server.part(QQConnect::class.java)
        val auth = server.part(AuthServer::class.java)
        val response = qq.authorize("qq-app-1", "Mei", "女", "https://qq.example/mei")
        val result = (loginQQ(Activity.RESULT_OK, Intent().putExtra("key_response", response)) as Right).value
        assertTrue(auth.isValidAccessToken(result.accessToken))
        // The binding stored under QQ must be the openid from QQ's own JSON response.
        assertEquals(JSONObject(response).getString("openid"), auth.bindings(result.accessToken!!)!!["QQ"])

        val cancelled = (loginQQ(Activity.RESULT_CANCELED, null) as Left).value
        // Walks the cause chain to its innermost throwable, so any wrappers the SDK adds do not
        // matter.
        assertTrue(generateSequence(cancelled) { it.cause }.last() is QQLoginCancelledException)
    }
}
