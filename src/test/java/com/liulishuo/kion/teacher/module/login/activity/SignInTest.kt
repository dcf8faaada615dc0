/*
 * Drives sign-in under Robolectric from the app's launcher, against a backend that a class rule
 * serves to every test in the class. The splash opens login. Login checks the phone number and the
 * agreement box before it asks the backend's auth part for an SMS code. The verify screen then
 * signs in with that code and opens Home. The helpers must run in order: login() clears the cached
 * user and follows the splash, requestCode() fills login and opens the verify screen it starts,
 * and open() checks an intent's target before building that activity. The auth part records the
 * last code sent to each number, and the tests read it back to type the right code or to confirm
 * that none was sent.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.app.Activity
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.widget.CheckBox
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import backend.AuthServer
import backend.TeacherApi
import com.google.gson.Gson
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.SplashActivity
import com.liulishuo.kion.teacher.basic.AppEnv
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.DebugConfig
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.module.home.HomeActivity
import com.liulishuo.kion.teacher.module.login.activity.policy.PrivacyPolicyActivity
import com.liulishuo.kion.teacher.module.login.activity.policy.ServicePolicyActivity
import com.liulishuo.russell.RespondSMSWithoutCode
import com.liulishuo.share.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import unnamed.UserSession
import java.util.concurrent.TimeUnit

/** Sign-in from the app's start: the login screen asks for an SMS code, the verify screen signs in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the auth part is looked up on the rule's server each time it is used.
     */
    private val auth get() = backend.part(AuthServer::class.java)

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        // Fails here if the app started a different screen than expected, instead of building the
        // wrong activity from the intent.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The launcher without a user: the splash opens login. */
    private fun login(): LoginActivity {
        // With no cached user the splash goes to login, so a user left by an earlier test cannot
        // send it elsewhere.
        UserSession.logout(app)
        Robolectric.buildActivity(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Moves the main looper 2 s ahead so any work the splash posted with a delay up to then
        // has run before the started intent is read.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        // nextStartedActivity removes the intent it returns, so each read yields the next started
        // screen.
        return open(shadowOf(app).nextStartedActivity, LoginActivity::class.java)
    }

    private fun requestCode(login: LoginActivity, mobile: String): VerifyCodeActivity {
        login.findViewById<EditText>(R.id.etPhoneNumber).setText(mobile)
        // Ticked before the commit, since an unticked box stops the request with a toast, as the
        // first test shows.
        login.findViewById<CheckBox>(R.id.checkboxAgree).isChecked = true
        login.findViewById<TextView>(R.id.tvCommit).performClick()
        // The verify screen is started only after the code request has been answered, so the test
        // waits for login's next started activity rather than reading it at once.
        return open(Device.await("verify screen") { shadowOf(login).nextStartedActivity }, VerifyCodeActivity::class.java)
    }

    @Test
    fun loginChecksThePhoneAndTheAgreementOpensThePoliciesAndGetsTheCode() {
        val login = login()
        val commit = login.findViewById<TextView>(R.id.tvCommit)
        // Commit starts disabled while the number field is empty.
        assertFalse(commit.isEnabled)
        login.findViewById<EditText>(R.id.etPhoneNumber).setText("1380000")
        commit.performClick()
        // A 7-digit number is rejected with the 11-digit toast.
        assertEquals("请输入11位数字的手机号", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.etPhoneNumber).setText("13800002222")
        commit.performClick()
        // "13800002222" passes the length check, but the box is still unticked, so the agreement
        // toast appears.
        assertEquals("需先阅读并同意使用协议和隐私政策", ShadowToast.getTextOfLatestToast())
        // Neither refused commit reached the server.
        assertNull(auth.lastCode("13800002222"))

        val agreement = login.findViewById<TextView>(R.id.tvAgreement)
        // The spans come back in text order: the first opens the service policy and the second the
        // privacy policy.
        val links = (agreement.text as Spanned).getSpans(0, agreement.text.length, ClickableSpan::class.java)
        links[0].onClick(agreement)
        assertEquals(ServicePolicyActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        links[1].onClick(agreement)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        val verify = requestCode(login, "13800002222")
        // The login SDK's response reaches the verify screen as an extra, and it carries the
        // number the code was sent to.
        val sent = verify.intent.getParcelableExtra<RespondSMSWithoutCode>("arg0")!!
        assertEquals("13800002222", sent.mobile)
        // The backend issued a six-digit code for that number.
        assertTrue(auth.lastCode("13800002222")!!.matches(Regex("\\d{6}")))
        assertEquals("已发送至 13800002222", verify.findViewById<TextView>(R.id.tv_show_phone).text.toString())
    }

    @Test
    fun outsideProductionTheEnvironmentSwitchRestartsInTheChosenOne() {
        val login = login()
        val envText = login.findViewById<TextView>(R.id.tv_nav_right)
        // The environment label starts as the staging mode in this build.
        assertEquals(AppEnv.STAGING.apiMode, envText.text.toString())
        envText.performClick()
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // The dialog lists every AppEnv's apiMode in declaration order, so an item's index equals
        // the enum's ordinal, which the click below relies on.
        assertEquals(AppEnv.values().map { it.apiMode }, (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // A user is cached first so the test can show that switching environments drops it.
        UserSession.cacheUser(app, UserModel(userId = "1", token = "t"))
        shadowOf(list).performItemClick(AppEnv.DEV.ordinal)

        assertEquals(AppEnv.DEV, DebugConfig.env)
        // The login SDK's pull id follows the chosen environment.
        assertEquals("kion_teacher_dev", AppEnvConfig.getRussellPullId())
        assertFalse(UserSession.hasUser())
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The restart is the splash started in a cleared task, and the process is killed as well.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun verifyRefusesAWrongCodeResendsAfter60sAsksBeforeBackAndSignsInToHome() {
        val mobile = "13900003333"
        val verify = requestCode(login(), mobile)
        val first = auth.lastCode(mobile)!!
        val code = verify.findViewById<EditText>(R.id.et_verify_code)

        // Picks a code that cannot match the one sent: if the real code is "000000", "111111" is
        // typed, otherwise "000000". No click is needed, because filling the field submits it.
        code.setText(if (first == "000000") "111111" else "000000")
        Device.await("error toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "验证码错误" } }
        assertFalse(UserSession.hasUser())

        val retry = verify.findViewById<TextView>(R.id.btn_retry)
        assertFalse(retry.isEnabled)
        // The resend countdown is 60 s: after 59 s the button is still disabled, and one more
        // second enables it.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS)
        assertFalse(retry.isEnabled)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(retry.isEnabled)
        assertEquals("重新发送", retry.text.toString())
        retry.performClick()
        // After a resend the label counts down again and reads 60 or 59 depending on whether a
        // tick has already run.
        Device.await("countdown again") { retry.text.toString().takeIf { it.matches(Regex("(60|59) 秒后重新发送")) } }
        // The resent code, which is the one that must now be accepted.
        val second = auth.lastCode(mobile)!!

        // Back on the verify screen asks for confirmation first, and the negative button keeps the
        // screen open.
        verify.onBackPressed()
        val confirm = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals("验证码短信可能略有延迟，确定返回并重新开始？", shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertFalse(verify.isFinishing)

        // The right code signs in, starts Home and finishes the verify screen.
        code.setText(second)
        val home = Device.await("home") { shadowOf(verify).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(verify.isFinishing)
        // the tokens the stand-in issued and the profile the teacher API gave, stored for the next start
        val profile = backend.part(TeacherApi::class.java).profileOf(mobile)
        // Read from the preferences file, so the test checks what is persisted and not only the
        // in-memory session.
        val stored = Gson().fromJson(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("k_u", null), UserModel::class.java)
        assertTrue(auth.isValidAccessToken(stored.token))
        assertNotEquals("", stored.refreshToken)
        assertEquals(profile.get("userId").asString, stored.userId)
        assertEquals(profile.get("name").asString, stored.nick)
        // The session's user matches what was persisted.
        assertEquals(stored, UserSession.getUser())
    }

    @Test
    fun leavingLoginWhileTheCodeIsRequestedOpensNothing() {
        val mobile = "13800007777"
        // Built directly, with no splash, so the controller can drive its lifecycle.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        login.findViewById<EditText>(R.id.etPhoneNumber).setText(mobile)
        login.findViewById<CheckBox>(R.id.checkboxAgree).isChecked = true
        login.findViewById<TextView>(R.id.tvCommit).performClick()
        // Destroyed while the code request is still in flight.
        controller.pause().stop().destroy()
        // Waits until the request has reached the server and a code was issued.
        Device.until { auth.lastCode(mobile) != null }
        // Runs the main looper fifty times over about a second, so a late response would have had
        // time to start the verify screen.
        repeat(50) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
