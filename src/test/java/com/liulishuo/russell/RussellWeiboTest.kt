/*
 * Tests Weibo sign-in under Robolectric against a backend server, with Weibo's app key, scope and
 * redirect URL set and a host activity built per test. loginWeibo starts a login whose results
 * land in its own queue, and answer finds the request the host started and hands a result for it
 * straight to the handler from SsoStrategy, as the host's onActivityResult would.
 */
package com.liulishuo.russell

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import backend.AuthServer
import backend.BackendServer
import backend.WeiboOpenApi
import com.liulishuo.russell.api.predef.PredefLoginApi
import com.liulishuo.russell.api.predef.createPredefApi
import com.liulishuo.russell.api.predef.updatePredefConstants
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RussellException
import com.liulishuo.russell.weibo.SsoStrategy
import com.liulishuo.russell.weibo.WbCancelled
import com.liulishuo.share.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ArrayBlockingQueue

@RunWith(RobolectricTestRunner::class)
class RussellWeiboTest {
    private lateinit var server: BackendServer
    private lateinit var api: PredefLoginApi
    private lateinit var host: Activity

    @Before
    fun start() {
        server = BackendServer.start()
        api = standInAuthenticator().createPredefApi()
        updatePredefConstants { weibo.appId = "sina-key-1"; weibo.scope = "all"; weibo.redirectUrl = "https://kion.example/weibo" }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun stop() = server.stop()

    /**
     * Capacity two leaves room for a stray second result, which the final isEmpty check on the
     * cancelled queue would catch.
     */
    private fun loginWeibo() = ArrayBlockingQueue<Either<Throwable, AuthenticationResult>>(2)
        .also { results -> with(api) { host.loginWeibo(true) { results.add(it) } } }

    /** Weibo answers the app's request; the activity's onActivityResult hands the answer to the SDK's handler for it. */
    private fun answer(resultCode: Int, data: (appKey: String) -> Intent?) {
        val request = shadowOf(host).nextStartedActivityForResult
        SsoStrategy.strategy.createHandler(host)
            .authorizeCallBack(request.requestCode, resultCode, data(request.intent.getStringExtra("appKey")!!))
    }

    @Test
    fun signsInWithWeibosTokenAndEndsInTheSdksErrorWhenCancelled() {
        val cancelled = loginWeibo()
        answer(Activity.RESULT_CANCELED) { null }
        // Compared by identity, since WbCancelled is a single object.
        assertTrue(rootCause((Device.await("the cancel") { cancelled.poll() } as Left).value) === WbCancelled)

        var uid = ""
        val signIn = loginWeibo()
        answer(Activity.RESULT_OK) { appKey ->
            Intent().apply {
                server.part(WeiboOpenApi::class.java).authorize(appKey, "yan", "f", "https://weibo.example/yan")
                    .forEach { (key, value) -> putExtra(key, value); if (key == "uid") uid = value }
            }
        }
        val result = (Device.await("the sign-in") { signIn.poll() } as Right).value
        assertEquals("weibo:$uid", result.login)
        assertTrue(server.part(AuthServer::class.java).isValidAccessToken(result.accessToken))

        // a token Weibo did not issue is refused by the account service
        val forged = loginWeibo()
        answer(Activity.RESULT_OK) {
            // The uid is real but the token is made up, so the account service must refuse it.
            Intent().putExtra("uid", uid).putExtra("access_token", "not-from-weibo").putExtra("expires_in", "3600")
        }
        assertEquals("INVALID_OAUTH_TOKEN", (rootCause((Device.await("the refusal") { forged.poll() } as Left).value) as RussellException).code)
        // The cancelled login got exactly one result and none of the later answers.
        assertTrue(cancelled.isEmpty())

        // without the Weibo app the sign-in fails, rather than waiting for an answer that never comes
        shadowOf(host.application).checkActivities(true)
        val noApp = loginWeibo()
        assertTrue(rootCause((Device.await("the failure") { noApp.poll() } as Left).value) is ActivityNotFoundException)
    }
}
