/*
 * Tests Weibo share and sign-in under Robolectric, with a plain Activity as host and the
 * WeiboOpenApi part of a local BackendServer issuing sign-in results. Sharing goes through
 * WeiboActionActivity. It starts Weibo's sign-in for a result, and the test answers with signedIn.
 * The activity then posts to the com.sina.weibo package and gets Weibo's reply as a new intent.
 * Sign-in alone goes through WeiboLoginHelper, whose onActivityResult the test calls directly.
 */
package com.liulishuo.share

import android.app.Activity
import android.content.Intent
import backend.BackendServer
import backend.WeiboOpenApi
import com.liulishuo.share.model.ShareContentWebpage
import com.liulishuo.share.weibo.WeiboActionActivity
import com.liulishuo.share.weibo.WeiboLoginHelper
import com.liulishuo.share.weibo.WeiboShareManager
import com.sina.weibo.sdk.auth.AccessTokenKeeper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeiboShareTest {
    private lateinit var server: BackendServer
    private lateinit var host: Activity

    @Before
    fun setUp() {
        server = BackendServer.start()
        Device.register()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** What the Weibo app answers a sign-in with, for the user it signed in. */
    private fun signedIn(name: String) = Intent().apply {
        // authorize returns key and value pairs for the named user with sex m, and each pair
        // becomes an extra of the result intent.
        server.part(WeiboOpenApi::class.java).authorize("sina-key-1", name, "m", "https://weibo.example/$name")
            .forEach { (key, value) -> putExtra(key, value) }
    }

    @Test
    fun shareSignsInToWeiboThenPostsAndReportsWeibosAnswer() {
        val results = Device.Results()
        val manager = WeiboShareManager(host)
        manager.setListener(results)
        manager.share(ShareContentWebpage("Lesson 3", "Read along with me", "https://kion.example/l/3", null), 0)

        // Starts WeiboActionActivity from the intent the manager launched from the host.
        val controller = Robolectric.buildActivity(WeiboActionActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val activity = controller.get()
        val auth = shadowOf(activity).nextStartedActivityForResult
        // The sign-in request must carry the app key sina-key-1.
        assertEquals("sina-key-1", auth.intent.getStringExtra("appKey"))
        shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK, signedIn("bo"))

        // Intents without a package are skipped; only the post aimed at the Weibo app is wanted.
        val post = Device.await("a post to Weibo") { shadowOf(activity).nextStartedActivity?.takeIf { it.`package` != null } }
        assertEquals("com.sina.weibo", post.`package`)
        assertEquals("Read along with me", post.getStringExtra("_weibo_message_text"))
        // Signing in stored a valid token before the post went out.
        assertTrue(AccessTokenKeeper.readAccessToken(activity).isSessionValid)

        // Weibo's reply reaches the running activity as a new intent; errcode 0 must give "success
        // 3" and finish the activity.
        controller.newIntent(Intent().putExtra("_weibo_resp_errcode", 0))
        assertEquals(listOf("success 3"), Device.await("the share result") { results.events.takeIf { it.isNotEmpty() } })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signInThroughWeiboReturnsTheUsersProfile() {
        val results = Device.Results()
        val helper = WeiboLoginHelper(host)
        helper.login(results)
        val auth = shadowOf(host).nextStartedActivityForResult
        // The request code is taken from the sign-in the helper started, so the result matches its
        // request.
        helper.onActivityResult(auth.requestCode, Activity.RESULT_OK, signedIn("yan"))

        val user = Device.await("the Weibo profile") { results.user }
        assertEquals("yan", user["nickname"])
        assertEquals("m", user["sex"])
        // The avatar comes back as the URL given to authorize with /180 appended.
        assertEquals("https://weibo.example/yan/180", user["headimgurl"])
        // The token and uid in the profile are those stored by AccessTokenKeeper.
        assertEquals(AccessTokenKeeper.readAccessToken(host).token, user["access_token"])
        assertEquals(AccessTokenKeeper.readAccessToken(host).uid, user["unionid"])
    }
}
