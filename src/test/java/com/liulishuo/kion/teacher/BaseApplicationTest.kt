/*
 * Checks that starting the app under Robolectric runs the manifest's application class and wires
 * up its global pieces: RxJava's error handler, share registration, the web offline cache's
 * directory and fetcher, the activity stack and the chat SDK's binding to the signed-in user. Both
 * tests share one backend server that the class rule starts, and they reach it through the private
 * backend getter. The chat test caches a fresh user, restarts to home and then polls until a chat
 * token appears, because that token comes back asynchronously from the backend's user API.
 */
package com.liulishuo.kion.teacher

import com.kf5.sdk.system.utils.ConfigUtils
import org.junit.ClassRule
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import unnamed.UserSession
import com.liulishuo.lingoweb.cache.CacheManager
import com.liulishuo.share.Device
import com.liulishuo.share.ShareConfig
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The app's start: the manifest's application runs and sets up every SDK it calls, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        /**
         * Goes through the rule on each read, so it is touched only inside tests, after before()
         * has set the lateinit server; reading it earlier would throw.
         */
        private val backend get() = backendRule.server
    }

    @Test
    fun startsEverySdk() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApplication)
        assertSame(app, BaseApplication.application)
        // assertSame, not equals: the application must have installed this exact RxErrorHandler
        // object as RxJava's global handler.
        assertSame(RxErrorHandler, RxJavaPlugins.getErrorHandler())
        // share registration
        assertEquals("YOUR_WECHAT_APP_ID", ShareConfig.getInstance().appId)
        // the web container's offline cache, fetching from the stand-in
        assertEquals(File(app.cacheDir, "lingoWeb").absolutePath, CacheManager.getInstance().cacheDir)
        assertNotNull(CacheManager.getInstance().fetcher)
        // the lifecycle callbacks keep the activity stack
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).create().get()
        // A plain Activity created after startup must end up last in the stack, which shows that
        // the application's lifecycle callbacks push each created activity.
        assertSame(activity, BaseApplication.activityStack.last)
    }

    @Test
    fun chatIsBoundForTheSignedInUser() {
        val app = RuntimeEnvironment.getApplication()
        // The nanoTime suffix gives each run a new user id.
        val userId = "u" + System.nanoTime()
        // Clearing the token first means the wait below can only end once a token has been set
        // after this restart.
        ConfigUtils.setUserToken("")
        UserSession.cacheUser(app, UserModel(userId = userId, token = "t", expiresInSec = System.currentTimeMillis() / 1000 + 86400))
        BaseApplication.restartToHome(app)
        // Polls the block until it yields a non-empty token, because restartToHome gets the token
        // asynchronously.
        Device.await("the chat token") { ConfigUtils.getUserToken().takeIf { !it.isNullOrEmpty() } }
        // the chat token the stand-in's user API issued for this user
        assertTrue(ConfigUtils.getUserToken().isNotEmpty())
        assertEquals(backend.url(), ConfigUtils.getChatUrl())
        assertEquals("kion_teacher", ConfigUtils.getAppid())
    }
}
