/*
 * Runs the WeChat share and sign-in code under Robolectric against a local BackendServer, with
 * Device standing in for the WeChat app's side. Tests wait for the request intent sent to WeChat,
 * rebuild it with the SDK's Req classes, then hand a Resp back through Device.answerFromWeChat.
 * Each test starts the server and installs the com.tencent.mm package before Device.register, and
 * stops the server after. Device.Results is the listener in every case and records callbacks as
 * strings such as "success 1" or "login cancel", so the tests compare those lists.
 */
package com.liulishuo.share

import backend.BackendServer
import backend.WeChatOAuth
import com.liulishuo.share.Device.app
import com.liulishuo.share.exception.WakeupWeChatException
import com.liulishuo.share.model.ShareContent
import com.liulishuo.share.model.ShareContentWebpage
import com.liulishuo.share.wechat.WechatLogin
import com.liulishuo.share.wechat.WechatShareManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WechatShareTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start()
        // The package is installed before register runs; the wake-up test removes it again so that
        // WeChat is absent.
        Device.install("com.tencent.mm")
        Device.register()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun registerAnnouncesTheAppIdToWeChat() {
        // Keeps only broadcasts with WeChat's app-register action; one of them must carry a
        // content extra ending in the app id wx-app-1.
        val announced = shadowOf(app).broadcastIntents.filter { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" }
        assertTrue(announced.any { it.getStringExtra("_mmessage_content")!!.endsWith("appid=wx-app-1") })
    }

    @Test
    fun webPageShareReachesWeChatAndEachAnswerComesBack() {
        // Each pair is a WeChat errCode and the one event it must yield: 0 gives success, -2 gives
        // cancel and -1 gives error.
        for ((code, expected) in listOf(0 to "success 1", -2 to "cancel 1", -1 to "error 1")) {
            // A new Results and manager each round, so each round sees only its own event.
            val results = Device.Results()
            val manager = WechatShareManager(app, ShareConfig.getInstance().getWxApi(app))
            manager.setListener(results)
            manager.share(ShareContentWebpage("Lesson 3", "Read along", "https://kion.example/l/3", ""), WechatShareManager.SCENE_SESSION)

            // Rebuilds the share request from the extras of the intent WeChat would receive.
            val req = SendMessageToWX.Req(Device.awaitWeChatRequest().extras)
            assertEquals("Lesson 3", req.message.title)
            assertEquals(WXMediaMessage.IMediaObject.TYPE_URL, req.message.mediaObject.type())
            // Waits on Device for the manager's share receiver before the answer is sent back.
            Device.awaitShareReceiver(manager)

            // The reply carries the request's transaction, which ties it to this share; the
            // returned handler is the activity that took WeChat's answer, and it must be finishing
            // afterwards.
            val handler = Device.answerFromWeChat(SendMessageToWX.Resp().apply { errCode = code; transaction = req.transaction })
            assertEquals(listOf(expected), results.events)
            assertTrue(handler.isFinishing)
        }
    }

    @Test
    fun shareWithoutWeChatEndsInAWakeUpError() {
        // With the WeChat package gone, sharing ends in a single "error 1" whose error is a
        // WakeupWeChatException.
        shadowOf(app.packageManager).removePackage("com.tencent.mm")
        val results = Device.Results()
        val manager = WechatShareManager(app, ShareConfig.getInstance().getWxApi(app))
        manager.setListener(results)
        manager.share(ShareContentWebpage("Lesson 3", "Read along", "https://kion.example/l/3", ""), WechatShareManager.SCENE_SESSION)
        assertEquals(listOf("error 1"), Device.await("the share error") { results.events.takeIf { it.isNotEmpty() } })
        assertTrue(results.error is WakeupWeChatException)
    }

    @Test
    fun otherShareWaysSendTheirOwnMessageAndMiniProgramsGoToTheChat() {
        // Writes a 64-byte file so the image and the other ways have a real local path to send.
        val image = File(app.cacheDir, "pic.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }.path
        // Share way numbers and the media type each must produce: 1 text, 2 image, 4 music, 5
        // video; each goes out with the timeline scene asked for.
        for ((way, type) in listOf(1 to WXMediaMessage.IMediaObject.TYPE_TEXT, 2 to WXMediaMessage.IMediaObject.TYPE_IMAGE,
                4 to WXMediaMessage.IMediaObject.TYPE_MUSIC, 5 to WXMediaMessage.IMediaObject.TYPE_VIDEO)) {
            WechatShareManager(app, ShareConfig.getInstance().getWxApi(app)).share(content(way, image), WechatShareManager.SCENE_TIMELINE)
            val req = SendMessageToWX.Req(Device.awaitWeChatRequest().extras)
            assertEquals("way $way", type, req.message.mediaObject.type())
            assertEquals(WechatShareManager.SCENE_TIMELINE, req.scene)
        }
        // Way 6 is asked for with the timeline scene too, yet its request goes to the chat scene
        // with the content's title.
        WechatShareManager(app, ShareConfig.getInstance().getWxApi(app)).share(content(6, image), WechatShareManager.SCENE_TIMELINE)
        val mini = SendMessageToWX.Req(Device.awaitWeChatRequest().extras)
        assertEquals(WechatShareManager.SCENE_SESSION, mini.scene)
        assertEquals("Mini", mini.message.title)
    }

    /**
     * Content whose share way the caller picks, giving the music URL and the mini program id and
     * path that the music and mini program ways read.
     */
    private fun content(way: Int, image: String) = object : ShareContent("Mini", "Say hi", "https://kion.example/v", image) {
        override fun getShareWay() = way
        override fun getMusicUrl() = "https://kion.example/a.mp3"
        override fun getMiniProgramId() = "gh_kion"
        override fun getMiniProgramPath() = "pages/index"
    }

    @Test
    fun signInTradesWeChatsCodeForTheUsersProfile() {
        val oauth = server.part(WeChatOAuth::class.java)
        // The app id and secret match wx-app-1, the id seen in the register broadcast, so the
        // server accepts the code exchange.
        oauth.addApp("wx-app-1", "wx-secret-1")
        val results = Device.Results()
        WechatLogin(ShareConfig.getInstance().getWxApi(app)).login(results)
        // Sign-in asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", SendAuth.Req(Device.awaitWeChatRequest().extras).scope)

        // Issues a real code for user Mei, sex 2, with an avatar URL; the profile the listener
        // gets must repeat these.
        val code = oauth.authorize("wx-app-1", "Mei", 2, "https://wx.example/mei.png")
        Device.answerFromWeChat(SendAuth.Resp().apply { errCode = 0; this.code = code })
        // The code is traded through the backend, so the profile arrives later and is polled for.
        val user = Device.await("the WeChat profile") { results.user }
        assertEquals("Mei", user["nickname"])
        assertEquals(2, user["sex"])
        assertEquals("https://wx.example/mei.png", user["headimgurl"])
        assertTrue((user["unionid"] as String).startsWith("u"))
        assertTrue((user["access_token"] as String).isNotEmpty())
    }

    @Test
    fun signInEndsInCancelOrErrorWhenWeChatOrItsServerRefuses() {
        server.part(WeChatOAuth::class.java).addApp("wx-app-1", "wx-secret-1")
        val results = Device.Results()
        // -2 must end in cancel, -4 in error, and errCode 0 with a code the server never issued in
        // error as well, because the exchange is refused.
        for ((code, authCode) in listOf(-2 to null, -4 to null, 0 to "never-issued")) {
            // Counting the events first lets each round wait for exactly one new result.
            val before = results.events.size
            WechatLogin(ShareConfig.getInstance().getWxApi(app)).login(results)
            Device.awaitWeChatRequest()
            Device.answerFromWeChat(SendAuth.Resp().apply { errCode = code; this.code = authCode })
            Device.await("a login result") { results.events.takeIf { it.size > before } }
        }
        assertEquals(listOf("login cancel", "login error", "login error"), results.events)
    }
}
