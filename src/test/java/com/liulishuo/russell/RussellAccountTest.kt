/*
 * Runs the account library's sign-in flows against a local AuthServer: SMS codes with a Geetest
 * captcha after repeated sends, email and mobile binding, password sign-in and reset, and Huawei
 * token sign-in. Each test starts a fresh backend and builds the predefined API and its RxJava
 * wrapper. Every step is a processor passed to rx.toSingle with its input and the application
 * context, and a step's response builds the processor for the next step. Codes are read back from
 * the server with auth.lastCode. errorCode() reduces a failure to the server's RussellException
 * code, or else to the class name of the last cause, and gives null on success.
 */
package com.liulishuo.russell

import android.app.Activity
import android.content.Context
import backend.AuthServer
import backend.BackendServer
import backend.HuaweiAccount
import com.geetest.sdk.Bind.GT3GeetestBindListener
import com.geetest.sdk.Bind.GT3GeetestUtilsBind
import com.liulishuo.russell.api.predef.PredefLoginApi
import com.liulishuo.russell.api.predef.createPredefApi
import com.liulishuo.russell.api.predef.updatePredefConstants
import com.liulishuo.russell.api.rxjava2.RxApi
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.api.rxjava2.RxApiFactory
import com.liulishuo.russell.network.RussellException
import com.liulishuo.share.Device
import io.reactivex.Single
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RussellAccountTest {

    private lateinit var server: BackendServer
    private lateinit var auth: AuthServer
    private lateinit var rx: RxApi
    private lateinit var predef: PredefLoginApi
    /**
     * A getter, so the application is looked up at each use rather than when the test object is
     * built.
     */
    private val android: Context get() = RuntimeEnvironment.getApplication()
    private val mobile = "13800138000"

    @Before
    fun start() {
        server = BackendServer.start()
        auth = server.part(AuthServer::class.java)
        predef = standInAuthenticator().createPredefApi()
        rx = RxApiFactory.toRxApi(predef)
    }

    @After
    fun stop() = server.stop()

    /**
     * The code is the last one the server sent to the response's mobile; the !! fails the test if
     * none was sent.
     */
    private fun code(respond: RespondSMSWithoutCode) = respond.session.let { auth.lastCode(respond.mobile)!! }

    private fun errorCode(block: () -> Any?): String? = try {
        block()
        null
    } catch (e: Throwable) {
        // Walks the cause chain, adding each ProcessorException's root cause next to it, so codes
        // wrapped at any depth are found.
        val causes = generateSequence(e) { it.cause }
            .flatMap { sequenceOf(it, (it as? ProcessorException)?.findRootCause()) }.filterNotNull().toList()
        // The first RussellException carries the server's code. Without one, the last cause
        // collected is named by its simple class name.
        causes.filterIsInstance<RussellException>().firstOrNull()?.code ?: causes.last().javaClass.simpleName
    }

    /**
     * Lowercase hex SHA-1 of the string's UTF-8 bytes, two digits per byte.
     */
    private fun sha1(s: String) =
        MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun asksForACaptchaAfterThreeCodesAndSendsTheCodeOnceItIsSolved() {
        // The first three codes to the same mobile go through, so the fourth request is the one
        // that meets the captcha requirement.
        repeat(3) { rx.toSingle(smsStep.build(), InitiateSms(mobile, false), android).blockingGet() }
        // the plain SMS step cannot show a captcha
        assertEquals("GeetestNotSupportedException",
            errorCode { rx.toSingle(smsStep.build(), InitiateSms(mobile, false), android).blockingGet() })

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var api1: JSONObject? = null
        // the user solves the captcha the dialog shows: Geetest answers validate for the challenge
        val geetest = object : GT3GeetestUtilsBind(activity) {
            // Keeps the challenge JSON the SDK is given, so the answer can be computed from it.
            override fun gtSetApi1Json(json: JSONObject) {
                api1 = json
                super.gtSetApi1Json(json)
            }

            // After the real call, answers the listener as if the user had solved the captcha:
            // validate is SHA-1 of the challenge joined to gt, and seccode is validate plus a
            // suffix.
            override fun getGeetest(a: Activity, api1Url: String?, api2Url: String?, lang: String?, listener: GT3GeetestBindListener) {
                super.getGeetest(a, api1Url, api2Url, lang, listener)
                val challenge = api1!!.getString("challenge")
                val validate = sha1(challenge + api1!!.getString("gt"))
                listener.gt3GetDialogResult(JSONObject().put("geetest_challenge", challenge)
                    .put("geetest_validate", validate).put("geetest_seccode", "$validate|jordan").toString())
            }
        }
        // the captcha dialog is driven on the main looper
        val respond = Device.await(rx.toSingleWithGeetest(geetestSmsStep.build(), activity, geetest, InitiateSms(mobile, false)))
        // The gt in the challenge is the server's Geetest id.
        assertEquals(AuthServer.GEETEST_ID, api1!!.getString("gt"))
        // The code sent after the captcha completes the sign-in for the same mobile.
        val result = rx.toSingle(respond.build(), code(respond), android).blockingGet()
        assertEquals(mobile, result.login)
    }

    @Test
    fun bindsEmailAndMobileSetsAPasswordSignsInWithItAndResetsItByCode() {
        // Signs in by SMS. The token names the account in every check below.
        val token = rx.smsSignIn(auth, mobile).accessToken!!
        val email = "teacher@example.com"

        // bind email: code to the email, then a session to set the first password
        val emailSession = rx.toSingle(emailSessionProcessor, BindEmailCode(email, token, false), android).blockingGet()
        // A wrong code is refused with the server's code, and then the real code is used.
        assertEquals(AuthServer.WRONG_CODE, errorCode {
            rx.toSingle(emailSession.build(), BindParams("x", token), android).blockingGet()
        })
        val setPassword = rx.toSingle(emailSession.build(), BindParams(auth.lastCode(email)!!, token), android).blockingGet()
        rx.toSingle(setPassword.build(), SetPasswordParams(token, "secret-1"), android).blockingGet()
        // account(token) lists mobile, email and password in that order.
        assertEquals(arrayOf(mobile, email, "secret-1").toList(), auth.account(token)!!.toList())

        // bind mobile: a new mobile for the account, which has a password now
        val newMobile = "13900139000"
        val mobileSession = rx.toSingle(mobileSessionProcessor, BindMobileCode(newMobile, token, false), android).blockingGet()
        // The account already has a password, so binding the mobile ends with NoSession instead of
        // a step to set a password.
        assertEquals(BindFinal.Response.NoSession,
            rx.toSingle(mobileSession.build(), BindParams(auth.lastCode(newMobile)!!, token), android).blockingGet())
        assertEquals(newMobile, auth.account(token)!![0])
        // Asking to bind the mobile that is now bound fails with ALREADY_BOUND.
        assertEquals("ALREADY_BOUND", errorCode {
            rx.toSingle(mobileSessionProcessor, BindMobileCode(newMobile, token, false), android).blockingGet()
        })

        // sign in with the password, by email or mobile
        assertEquals("INVALID_PASSWORD", errorCode {
            rx.toSingle(LoginByPassword, LoginByPassword(email, "wrong"), android).blockingGet()
        })
        val byPassword = rx.toSingle(LoginByPassword, LoginByPassword(newMobile, "secret-1"), android).blockingGet()
        // Signing in by the new mobile reaches the same account, whose email is at index 1.
        assertEquals(email, auth.account(byPassword.accessToken!!)!![1])

        // reset the password with a code sent to the mobile
        val reset = rx.toSingle(password,
            InitiatePassword(newMobile, InitiatePassword.UidType.Mobile, InitiatePassword.AuthFlowType.ResetPwd, false), android).blockingGet()
        // The reset response builds the code step, and a wrong code is refused there.
        assertEquals(AuthServer.WRONG_CODE, errorCode { rx.toSingle(reset.build(), "000000x", android).blockingGet() })
        val withoutPassword = rx.toSingle(reset.build(), auth.lastCode(newMobile)!!, android).blockingGet()
        // The step after the code takes the new password and returns a signed-in result.
        val signedIn = rx.toSingle(withoutPassword.build(), "secret-2", android).blockingGet()
        assertEquals("secret-2", auth.account(signedIn.accessToken!!)!![2])
        // After the reset the old password is refused, and the new one signs in with no error
        // (null).
        assertEquals("INVALID_PASSWORD", errorCode {
            rx.toSingle(LoginByPassword, LoginByPassword(email, "secret-1"), android).blockingGet()
        })
        assertNull(errorCode { rx.toSingle(LoginByPassword, LoginByPassword(email, "secret-2"), android).blockingGet() })
    }

    @Test
    fun signsInWithAHuaweiTokenAndRefusesOneHuaweiDidNotIssue() {
        // The configured app id must match the one the token was issued for.
        updatePredefConstants { huawei.appId = "hw-app-1" }
        val token = server.part(HuaweiAccount::class.java).signIn("hw-app-1", "hw-user-1")
        // Adapts the callback-style loginHuawei to a Single: Right succeeds with its value, and
        // Left fails with its value.
        fun loginHuawei(uid: String, active: Boolean) = Single.create<AuthenticationResult> { single ->
            with(predef) { android.loginHuawei(uid, token, active) { if (it is Right) single.onSuccess(it.value) else single.onError((it as Left).value) } }
        }
        assertEquals("huawei:hw-user-1", Device.await(loginHuawei("hw-user-1", true)).login)
        // The same token with a different uid is refused as INVALID_OAUTH_TOKEN.
        assertEquals("INVALID_OAUTH_TOKEN", errorCode { Device.await(loginHuawei("hw-user-2", false)) })
    }
}
