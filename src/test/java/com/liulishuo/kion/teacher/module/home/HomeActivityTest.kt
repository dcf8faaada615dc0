/*
 * Tests the home screen's tabs, profile page and privacy-policy check against the backend server,
 * and each test starts from the SMS sign-in that signIn() runs. home() builds HomeActivity and
 * drains the main looper so that work posted during setup, such as the first tab's page load, has
 * run. click() moves the shadow clock ahead before each tap and drains the looper afterwards. Each
 * tab is a WebViewFragment, and loaded() reads the HTML its inner WebView was last given. The
 * fetched profile name, the chat start and the policy dialog all arrive asynchronously, so those
 * steps poll with Device.await instead of asserting at once.
 */
package com.liulishuo.kion.teacher.module.home

import android.app.Dialog
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.preference.PreferenceManager
import android.widget.TextView
import backend.AuthServer
import backend.BackendServer
import com.liulishuo.kion.teacher.utils.sdk.kf5.Kf5Manager
import backend.TeacherApi
import backend.TeacherPages
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.module.debug.DebugActivity
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import com.liulishuo.kion.teacher.module.setting.AboutUsActivity
import com.liulishuo.kion.teacher.module.web.fragment.WebViewFragment
import com.liulishuo.russell.api.rxjava2.RxApiFactory
import com.liulishuo.russell.smsSignIn
import com.liulishuo.russell.standInAuthenticator
import com.liulishuo.share.Device
import com.kf5.sdk.im.ui.KF5ChatActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import unnamed.UserSession
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so that the home screen, which asks the backend for the profile, has a
     * session the backend knows.
     */
    @Before
    fun signIn() = signInAtStandIn(backend, "Ms Li")

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        .also { ShadowLooper.idleMainLooper() }

    /**
     * Reads the data last passed to loadData on the WebView that is the first child of the
     * fragment's container; null means that tab has loaded nothing yet. The cast throws if the
     * fragment is not a WebViewFragment.
     */
    private fun loaded(fragment: Any?) =
        shadowOf((fragment as WebViewFragment).webView!!.getChildAt(0) as android.webkit.WebView).lastLoadData?.data

    private fun click(home: HomeActivity, id: Int) {
        // Moves the shadow clock one second ahead before every tap, so taps within a test are
        // spaced a second apart.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        home.findViewById<android.view.View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun tabsSwitchAndLoadTheirPagesAndTheProfileTabOffersDebug() {
        val home = home()
        val title = home.findViewById<TextView>(R.id.tv_nav_center)
        assertEquals("班级管理", title.text.toString())
        val classes = backend.url() + "/t/klass/list"
        assertTrue(loaded(home.fragments[FIRST])!!.contains(classes))
        // each page is loaded when its tab first shows
        assertNull(loaded(home.fragments[SECOND]))
        // readText makes a real GET to the backend and checks that the served page calls
        // getAuthData through the AndroidApi bridge.
        assertTrue(URL(classes).readText().contains("AndroidApi.invoke('getAuthData'"))

        click(home, R.id.tabHomework)
        assertEquals("练习管理", title.text.toString())
        assertSame(home.fragments[SECOND], home.currentFragment)
        // Switching tabs hides the previous fragment instead of removing it.
        assertTrue(home.fragments[FIRST]!!.isHidden && !home.fragments[SECOND]!!.isHidden)
        assertTrue(loaded(home.fragments[SECOND])!!.contains(backend.url() + "/t/assignment/list"))

        val right = home.findViewById<TextView>(R.id.tv_nav_right)
        // The right-hand nav text stays empty until the profile tab shows it.
        assertEquals("", right.text.toString())
        click(home, R.id.tabProfile)
        assertEquals("个人中心", title.text.toString())
        assertEquals("Debug", right.text.toString())
        right.performClick()
        assertEquals(DebugActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileShowsTheNameAndOpensAboutTheChatAndTheLogoutConfirm() {
        Kf5Manager.init(app) // as a sign-in does (BaseApplication.restartToHome)
        val home = home()
        click(home, R.id.tabProfile)
        // the name the profile service holds replaces the session's, on each resume
        val name = home.findViewById<TextView>(R.id.tvNickname)
        // Polls until the nickname becomes the value from the profile service, replacing the "Ms
        // Li" cached at sign-in.
        Device.await("the fetched name") { name.text.toString().takeIf { it == "老师8000" } }
        // Drops activities started while loading, so the next read sees only the one the About tap
        // starts.
        shadowOf(app).clearNextStartedActivities()

        click(home, R.id.llAboutUs)
        assertEquals(AboutUsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        click(home, R.id.llContactUs)
        // Each poll consumes one started intent and skips those that are not KF5ChatActivity,
        // until the chat screen's intent arrives.
        val chat = Device.await("the chat") {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == KF5ChatActivity::class.java.name }
        }
        // the user as the profile service knows them
        assertEquals(backend.part(TeacherApi::class.java).profileOf("13800138000").get("userId").asString, chat.getStringExtra("user_id"))
        assertEquals("1.7.0", chat.getStringExtra("app_version"))

        click(home, R.id.tvLogout)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("是否确认退出登录", confirm.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Confirming must clear the session and open login.
        confirm.findViewById<TextView>(R.id.stvPositive).performClick()
        assertFalse(UserSession.hasUser())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewerPrivacyPolicyAsksForAgreementOnceAndAgreeingStoresIt() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Version 2 is published and the request count taken before home starts, so a higher count
        // later proves the check reached the backend.
        backend.part(TeacherPages::class.java).publishPolicy(2, "<p>policy v2</p>")
        val asked = backend.part(TeacherPages::class.java).policyRequests()

        home()
        Device.await("the policy check") { true.takeIf { backend.part(TeacherPages::class.java).policyRequests() > asked } }
        val dialog = Device.await("the privacy dialog") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.stvCommit) != null }
        }
        // The dialog cannot be cancelled, so agreeing is the only way to close it.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("同意《隐私政策》", dialog.findViewById<TextView>(R.id.stvCommit).text.toString())
        dialog.findViewById<TextView>(R.id.stvCommit).performClick()
        // Polls until the stored JSON has hasAgreedPrivacy set, because the agreement is saved
        // asynchronously.
        val stored = Device.await("the agreed policy") {
            prefs.getString("NewestPrivacyPolicy", null)?.let { JSONObject(it) }?.takeIf { it.optBoolean("hasAgreedPrivacy") }
        }
        assertEquals(2, stored.getJSONObject("content").getInt("version"))

        // the next start asks for version 2: nothing newer, no dialog
        home()
        // asked + 2 counts one request per start, so the second start made exactly one check.
        Device.await("the second check") { true.takeIf { backend.part(TeacherPages::class.java).policyRequests() == asked + 2 } }
        // The looper is drained for 300 ms of System.currentTimeMillis time, leaving room for a
        // late dialog; the latest dialog must still be the first one.
        val until = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < until) ShadowLooper.idleMainLooper()
        assertSame(dialog, ShadowDialog.getLatestDialog() as Dialog)
    }
}

/** Signs in by SMS code at the auth stand-in, with a session nickname the profile then replaces. */
fun signInAtStandIn(backend: BackendServer, nick: String) {
    val app = RuntimeEnvironment.getApplication()
    // Signs in by SMS at the backend's AuthServer with a fixed phone number; the HomeActivity
    // tests look up this same number in the profile service.
    val result = RxApiFactory.toRxApi(standInAuthenticator()).smsSignIn(backend.part(AuthServer::class.java), "13800138000")
    // The tokens and the absolute expiry in seconds come from the sign-in result, and the !! fails
    // at once if any is missing; the user id stays fixed at "42".
    UserSession.cacheUser(app, UserModel(userId = "42", token = result.accessToken!!, refreshToken = result.refreshToken!!,
        nick = nick, expiresInSec = result.expiresAtSec!!.toLong()))
}
