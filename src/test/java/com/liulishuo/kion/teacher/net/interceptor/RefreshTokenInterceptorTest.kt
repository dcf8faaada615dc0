/*
 * Checks the app's Retrofit client for teacher API calls against the class-rule backend. signIn()
 * gets real tokens through the login SDK and caches the user. The tests then make the auth part's
 * tokens expire by moving its clock, and watch what the client does: it refreshes an expiring
 * token before a call, refreshes after a 401 and sends the call again, and logs out when the
 * refresh itself is refused. The teacher part records the headers, URI and count of the calls it
 * receives, and stored() reads the user straight from the preferences file to check what was
 * persisted.
 */
package com.liulishuo.kion.teacher.net.interceptor

import android.content.Context
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import backend.AuthServer
import backend.TeacherApi
import com.google.gson.Gson
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.basic.loginuser.toUserModel
import com.liulishuo.kion.teacher.module.home.HomeActivity
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import com.liulishuo.kion.teacher.module.login.config.RussellConfig
import com.liulishuo.kion.teacher.network.RetrofitClient
import com.liulishuo.kion.teacher.profile.ProfileApi
import com.liulishuo.kion.teacher.profile.ProfileRepository
import com.liulishuo.russell.ApiConfig
import com.liulishuo.russell.api.rxjava2.RxApi
import com.liulishuo.russell.smsSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import retrofit2.HttpException
import unnamed.UserSession
import java.util.TimeZone

/** The teacher API client: headers on every call, token refresh through RefreshTokenInterceptor, logout when refused. */
@RunWith(RobolectricTestRunner::class)
class RefreshTokenInterceptorTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private val app = RuntimeEnvironment.getApplication()
    private val auth get() = backend.part(AuthServer::class.java)
    private val teacher get() = backend.part(TeacherApi::class.java)
    /**
     * A getter, so a service is created from RetrofitClient on every use.
     */
    private val api get() = RetrofitClient.createService(ProfileApi::class.java)

    /** Signs in through the login SDK as the verify screen does, with the code the stand-in sent. */
    private fun signIn(mobile: String) {
        // Takes the login SDK's configuration from RussellConfig and adds RxApi, which smsSignIn
        // needs, then runs the same SMS sign-in the verify screen runs.
        val russell = object : ApiConfig by RussellConfig, RxApi {}
        UserSession.cacheUser(app, russell.smsSignIn(auth, mobile).toUserModel())
    }

    /**
     * Null once nothing is persisted, which the logout test relies on.
     */
    private fun stored() =
        app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("k_u", null)?.let { Gson().fromJson(it, UserModel::class.java) }

    @Test
    fun everyCallCarriesTheHeadersAndAnExpiringTokenIsRefreshedFirst() {
        signIn("13700004444")
        val token = UserSession.getToken()
        // blockingFirst waits for the response on the test thread.
        val profile = ProfileRepository.getProfile().blockingFirst().profile!!
        // A token with more than a day left is used as it is, not refreshed.
        assertEquals(token, UserSession.getToken())
        val headers = teacher.lastHeaders()
        assertEquals("Bearer $token", headers.getFirst("Authorization"))
        assertEquals(token, headers.getFirst("token"))
        // The token travels in headers only, never as a query parameter.
        assertNull(teacher.lastUri().query)
        assertTrue(headers.getFirst("deviceId").isNotEmpty())
        assertTrue(headers.getFirst("sDeviceId").isNotEmpty())
        assertEquals("YOUR_APP_ID", headers.getFirst("appid"))
        assertEquals(RetrofitClient.commonHeaders()["User-Agent"], headers.getFirst("User-Agent"))
        assertEquals("zh-CN", headers.getFirst("Accept-Language"))
        assertEquals(TimeZone.getDefault().id, headers.getFirst("X-Time-Zone"))

        // less than a day left: refreshed before the call, and stored with the user it belongs to
        UserSession.cacheUser(app, UserSession.getUser()!!.copy(expiresInSec = System.currentTimeMillis() / 1000 + 3600))
        assertTrue(api.ping().blockingFirst().ok)
        val renewed = UserSession.getToken()
        assertNotEquals(token, renewed)
        assertTrue(auth.isValidAccessToken(renewed))
        assertEquals("Bearer $renewed", teacher.lastHeaders().getFirst("Authorization"))
        // The refreshed session is persisted, and it keeps the profile's user id and nick.
        assertEquals(UserSession.getUser(), stored())
        assertEquals(profile.userId, stored()!!.userId)
        assertEquals(profile.name, stored()!!.nick)
    }

    @Test
    fun a401IsRefreshedAndTheCallRetried() {
        signIn("13700005555")
        val token = UserSession.getToken()
        // Only the server's clock moves, so the client still believes the token is valid and
        // learns otherwise from a 401. It refreshes, and the retried call succeeds.
        auth.advanceClock(AuthServer.ACCESS_TTL_SEC)
        assertFalse(auth.isValidAccessToken(token))

        assertTrue(api.ping().blockingFirst().ok)
        assertNotEquals(token, UserSession.getToken())
        assertTrue(auth.isValidAccessToken(UserSession.getToken()))
    }

    @Test
    fun aRefusedRefreshLogsOutAndTheKickedOutDialogLeadsToLogin() {
        signIn("13700006666")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Clears earlier starts so the later read sees only the intent from the kick-out dialog.
        shadowOf(app).clearNextStartedActivities()
        // Past the refresh TTL, so the refresh is refused as well.
        auth.advanceClock(AuthServer.REFRESH_TTL_SEC)
        // The call count before the failing call.
        val calls = teacher.calls()
        try {
            api.ping().blockingFirst()
            fail("a call went through after the refresh was refused")
        } catch (e: HttpException) {
            // The caller receives the original 401.
            assertEquals(401, e.code())
        }
        // not sent again once the session is gone
        assertEquals(calls + 1, teacher.calls())
        assertFalse(UserSession.hasUser())
        assertNull(stored())

        // The kick-out dialog is shown from the main thread.
        ShadowLooper.idleMainLooper()
        val kick = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.login_kick_msg), kick.findViewById<TextView>(android.R.id.message)!!.text.toString())
        kick.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val login = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Login opens in a cleared task.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
