/*
 * Tests WeChat sign-in and binding under Robolectric against a backend server whose WeChat OAuth
 * part knows one app. Setup marks WeChat installed, answers the WeChat SDK's version query through
 * a registered content provider, registers the share config and sets the WeChat app id, scope and
 * state. loginWechat starts the login, checks the scope of the request sent to WeChat, then
 * delivers WeChat's response to the app's entry activity and polls for the result.
 */
package com.liulishuo.russell

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import backend.AuthServer
import backend.BackendServer
import backend.WeChatOAuth
import com.liulishuo.russell.api.predef.PredefLoginApi
import com.liulishuo.russell.api.predef.createPredefApi
import com.liulishuo.russell.api.predef.updatePredefConstants
import com.liulishuo.russell.api.rxjava2.RxApi
import com.liulishuo.russell.api.rxjava2.RxApiFactory
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RussellException
import com.liulishuo.russell.wechat.WXAuthCancelledException
import com.liulishuo.russell.wechat.WXAuthException
import com.liulishuo.russell.wechat.WechatInit
import com.liulishuo.russell.wechat.createApi
import com.liulishuo.share.Device
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowContentResolver
import java.util.concurrent.ArrayBlockingQueue

@RunWith(RobolectricTestRunner::class)
class RussellWechatTest {

    private lateinit var server: BackendServer
    private lateinit var auth: AuthServer
    private lateinit var oauth: WeChatOAuth
    private lateinit var rx: RxApi
    private lateinit var api: PredefLoginApi
    private val android: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = BackendServer.start()
        auth = server.part(AuthServer::class.java)
        oauth = server.part(WeChatOAuth::class.java)
        oauth.addApp("wx-app-1", "wx-secret-1")
        Device.install("com.tencent.mm")
        // WeChat tells apps which SDK version it supports through its settings provider
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.plugin.provider", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
                MatrixCursor(arrayOf("_id", "key", "type", "value")).apply {
                    // A row is returned only when the first selection argument is the SDK build
                    // key, and its value is Build.SDK_INT from the linked WeChat SDK, so the
                    // reported version always matches it; any other key gets an empty cursor.
                    if (args?.firstOrNull() == "_build_info_sdk_int_") addRow(arrayOf<Any>(0, args[0], 1, Build.SDK_INT.toString()))
                }
            override fun getType(uri: Uri) = null
            override fun insert(uri: Uri, values: ContentValues?) = null
            override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        })
        // the app's WeChat entry activity answers with the share config's api
        Device.register()
        api = standInAuthenticator().createPredefApi()
        rx = RxApiFactory.toRxApi(api)
        updatePredefConstants { wechat.appId = "wx-app-1"; wechat.scope = "snsapi_userinfo"; wechat.state = "russell" }
    }

    @After
    fun stop() = server.stop()

    /** loginWechat asks WeChat to authorize; the user's answer in WeChat comes back to the app's entry activity. */
    private fun loginWechat(active: Boolean, answer: SendAuth.Resp): Either<Throwable, AuthenticationResult> {
        val results = ArrayBlockingQueue<Either<Throwable, AuthenticationResult>>(1)
        with(api) { android.loginWechat(active) { results.add(it) } }
        assertEquals("snsapi_userinfo", SendAuth.Req(Device.awaitWeChatRequest().extras).scope)
        // The state is set to the same value as the configured one before the response is sent.
        Device.answerFromWeChat(answer.apply { state = "russell" })
        return Device.await("the sign-in") { results.poll() }
    }

    @Test
    fun signsInWithWeChatsCodeAndBindsWeChatToAnAccount() {
        val code = oauth.authorize("wx-app-1", "Mei", 2, "https://wx.example/mei.png")
        // errCode 0 is WeChat's success code; the code comes from the OAuth server's authorize for
        // this app.
        val first = (loginWechat(true, SendAuth.Resp().apply { errCode = 0; this.code = code }) as Right).value
        assertTrue(auth.isValidAccessToken(first.accessToken))
        // Keeps the WeChat openid bound to the first account, to compare with the later binding.
        val openId = auth.bindings(first.accessToken!!)!!["WECHAT"]!!
        // the same WeChat user signs in to the same account; a used code is refused
        assertEquals("INVALID_OAUTH_CODE", (rootCause((loginWechat(false, SendAuth.Resp().apply { errCode = 0; this.code = code }) as Left).value)
            as RussellException).code)
        // A fresh authorization signs in again, with an empty avatar URL, and the login name
        // starts with wechat:.
        val again = loginWechat(false, SendAuth.Resp().apply { errCode = 0; this.code = oauth.authorize("wx-app-1", "Mei", 2, "") })
        assertTrue((again as Right).value.login!!.startsWith("wechat:"))

        // bind WeChat to an account signed in by SMS
        val token = rx.smsSignIn(auth, "13800138000").accessToken!!
        val bound = ArrayBlockingQueue<Either<Throwable, BindOAuthCode.Response>>(1)
        // createApi returns an Either; the test takes the Right and binds WeChat for the SMS
        // account's token.
        with(api) { (createApi(WechatInit("wx-app-1", false, android)) as Right).value.bindWechat(token, false, android) { bound.add(it) } }
        // The request is only consumed; the answer carries a code authorized for a different
        // WeChat user.
        Device.awaitWeChatRequest()
        Device.answerFromWeChat(SendAuth.Resp().apply { errCode = 0; state = "russell"; this.code = oauth.authorize("wx-app-1", "Lin", 1, "") })
        assertTrue(Device.await("the binding") { bound.poll() } is Right)
        assertTrue(auth.bindings(token)!!["WECHAT"]!!.isNotEmpty())
        // So the SMS account ends up with a WeChat binding other than the one made at first
        // sign-in.
        assertTrue(auth.bindings(token)!!["WECHAT"] != openId)
    }

    @Test
    fun aCancelledOrFailedWeChatAnswerEndsInTheSdksError() {
        // errCode -2 is WeChat's user-cancel code and -4 its auth-denied code; each must end in
        // the matching exception, the denied one keeping the errCode.
        val cancelled = loginWechat(false, SendAuth.Resp().apply { errCode = -2 }) as Left
        assertTrue(rootCause(cancelled.value) is WXAuthCancelledException)
        val failed = loginWechat(false, SendAuth.Resp().apply { errCode = -4; errStr = "denied" }) as Left
        assertEquals(-4, (rootCause(failed.value) as WXAuthException).code)
    }
}
