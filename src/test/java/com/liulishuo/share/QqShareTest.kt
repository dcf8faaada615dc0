/*
 * Tests QQ sharing and QQ login from the share library under Robolectric, with QQ installed and
 * the share config registered before each test. The app first starts TencentResultActivity, which
 * in turn starts QQ for a result; trampoline builds that activity from the started intent and
 * returns it with QQ's request. Tests then deliver QQ's result to the trampoline and check what
 * the listener heard, the toast, and whether the trampoline finishes.
 */
package com.liulishuo.share

import android.app.Activity
import android.content.Intent
import backend.BackendServer
import backend.QQConnect
import com.liulishuo.share.Device.app
import com.liulishuo.share.model.ShareContentWebpage
import com.liulishuo.share.qq.QqLoginManager
import com.liulishuo.share.qq.QqShareManager
import com.liulishuo.share.qq.TencentResultActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QqShareTest {
    private lateinit var server: BackendServer
    private lateinit var host: Activity

    @Before
    fun setUp() {
        server = BackendServer.start()
        Device.install("com.tencent.mobileqq")
        Device.register()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /** Starts the trampoline the way the app asked for it and returns it with QQ's request. */
    private fun trampoline(): Pair<TencentResultActivity, ShadowActivity.IntentForResult> {
        // Reads the intent the manager started from the host; it must target the trampoline.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(TencentResultActivity::class.java.name, intent.component!!.className)
        // setup runs the trampoline's lifecycle, during which it starts QQ for a result.
        val activity = Robolectric.buildActivity(TencentResultActivity::class.java, intent).setup().get()
        val toQq = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.tencent.mobileqq", toQq.intent.component!!.packageName)
        return activity to toQq
    }

    @Test
    fun webPageAndImageGoToQqAndItsAnswerComesBack() {
        val results = Device.Results()
        val manager = QqShareManager(host)
        manager.setListener(results)
        manager.share(ShareContentWebpage("Lesson 3", "Read along", "https://kion.example/l/3", "https://kion.example/t.png"), QqShareManager.TYPE_TEXT_WEB)
        val (page, request) = trampoline()
        val params = request.intent.getBundleExtra("key_params")!!
        assertEquals("qq-app-1", params.getString("appid"))
        assertEquals("https://kion.example/l/3", params.getString("targetUrl"))
        assertEquals("https://kion.example/t.png", params.getString("imageUrl"))
        // receiveResult delivers QQ's answer to the trampoline's onActivityResult; a response with
        // ret 0 ends in a success event.
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("key_response", "{\"ret\":0}"))
        assertEquals(listOf("success 2"), results.events)
        assertEquals("Shared", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)

        // Writes a small file in the cache so the image share has a local path; QQ must get that
        // path as imageLocalUrl.
        val image = File(app.cacheDir, "card.png").apply { writeBytes(ByteArray(64)) }.path
        manager.share(ShareContentWebpage(null, null, null, image), QqShareManager.TYPE_IMAGE)
        val (imagePage, imageRequest) = trampoline()
        assertEquals(image, imageRequest.intent.getBundleExtra("key_params")!!.getString("imageLocalUrl"))
        shadowOf(imagePage).receiveResult(imageRequest.intent, Activity.RESULT_CANCELED, null)
        // A cancelled result appends a cancel event after the earlier success on the same
        // listener.
        assertEquals(listOf("success 2", "cancel 2"), results.events)
    }

    @Test
    fun signInThroughQqReturnsTheUsersProfile() {
        val results = Device.Results()
        QqLoginManager(host).login(results)
        val (page, request) = trampoline()
        assertEquals("qq-app-1", request.intent.getBundleExtra("key_params")!!.getString("client_id"))

        val response = server.part(QQConnect::class.java).authorize("qq-app-1", "Lin", "female", "https://qlogo.example/lin")
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("key_response", response))
        // Polls until Results.onSuccess has stored the profile, idling the main looper between
        // tries.
        val user = Device.await("the QQ profile") { results.user }
        assertEquals("Lin", user["nickname"])
        assertEquals("female", user["sex"])
        // The head image URL is the one given to QQConnect with /100 appended.
        assertEquals("https://qlogo.example/lin/100", user["headimgurl"])
        // The union id and token are only checked to occur in QQ's response text.
        assertTrue(response.contains(user["unionid"] as String))
        assertTrue(response.contains(user["access_token"] as String))
        assertEquals(listOf("login"), results.events)
    }

    @Test
    fun trampolineWithNoWaitingShareFinishes() {
        // as after process death: the share id is no longer among the active shares
        val intent = Intent(host, TencentResultActivity::class.java).putExtra(TencentResultActivity.shareIdExtra, "gone-share")
        val page = Robolectric.buildActivity(TencentResultActivity::class.java, intent).setup().get()
        assertTrue(page.isFinishing)
    }
}
