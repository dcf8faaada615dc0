/*
 * Drives the launcher splash through its timed hand-off. Each test sets the session state through
 * UserSession, either by the backend's SMS sign-in or by caching a user with a chosen expiry, and
 * then starts the manifest's launch intent. launch() advances the main looper to just before the
 * 2000 ms delay and then to the delay itself, so a screen opening early or late fails the test. It
 * also builds the named activity, to show that this activity really starts, and returns its class
 * name. The last test checks that leaving the splash before the delay cancels the hand-off.
 */
package com.liulishuo.kion.teacher

import android.content.Context
import org.junit.ClassRule
import android.os.SystemClock
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.module.home.HomeActivity
import com.liulishuo.kion.teacher.module.home.signInAtStandIn
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.UserSession
import java.util.concurrent.TimeUnit

/** The launcher: after 2 s the splash opens login (no user, or an expired token) or home. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private val app = RuntimeEnvironment.getApplication()

    /** Starts the manifest's launcher and returns the screen it opens after the delay. */
    private fun launch(): String {
        // !! fails the test at once if the manifest declares no launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The time is taken before setup so the wait below counts from creation; if setup takes 30
        // ms, the first idle runs 1969 ms and ends 1999 ms after creation.
        val created = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        ShadowLooper.idleMainLooper(created + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        // Nothing may have started at 1999 ms; the single extra millisecond that follows reaches
        // 2000 ms, where the splash must have started its target and be finishing.
        assertNull(shadowOf(app).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(splash.isFinishing)
        // nextStartedActivity consumes the intent, so it is read only once and reused below.
        val next = shadowOf(app).nextStartedActivity
        // the screen it names really opens
        Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup()
        return next.component!!.className
    }

    /**
     * Caches a user directly with fixed fields and the given expiry in epoch seconds; the backend
     * never sees this session.
     */
    private fun signIn(expiresInSec: Long) = UserSession.cacheUser(app,
        UserModel(userId = "42", token = "t", refreshToken = "r", nick = "Ms Li", expiresInSec = expiresInSec))

    @Test
    fun withoutUserLoginOpens() {
        UserSession.logout(app)
        assertEquals(LoginActivity::class.java.name, launch())
    }

    @Test
    fun withValidTokenHomeOpens() {
        // a session the backend knows, as home asks it for the profile
        signInAtStandIn(backend, "Ms Li")
        assertEquals(HomeActivity::class.java.name, launch())
        assertTrue(UserSession.hasUser())
    }

    @Test
    fun withExpiredTokenSessionIsClearedAndLoginOpens() {
        // An expiry one second in the past makes the token already expired when the launch begins.
        signIn(System.currentTimeMillis() / 1000 - 1)
        assertEquals(LoginActivity::class.java.name, launch())
        assertFalse(UserSession.hasUser())
        // The stored preference must be removed as well as the in-memory user.
        assertNull(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("k_u", null))
    }

    @Test
    fun backWithinTheDelayOpensNothing() {
        UserSession.logout(app)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The splash is destroyed right after setup, so its delayed hand-off must be cancelled;
        // idling the full 2000 ms afterwards then shows that nothing started.
        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().pause().stop().destroy()
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
