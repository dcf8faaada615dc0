package com.liulishuo.ums

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import backend.BackendServer
import backend.UmsCollector
import com.liulishuo.share.Device
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UmsAgentTest {

    private lateinit var server: BackendServer
    private lateinit var collector: UmsCollector
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BackendServer.start()
        collector = server.part(UmsCollector::class.java)
        freshAgent()
    }

    @After
    fun tearDown() {
        server.stop()
        freshAgent()
    }

    // an agent not yet initialised, as in a new process (the singleton outlives each test's application)
    private fun freshAgent() {
        val ctor = UmsAgent::class.java.getDeclaredConstructor().apply { isAccessible = true }
        Class.forName("com.liulishuo.ums.UmsAgent\$InstanceHolder").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, ctor.newInstance())
        UmsAgent.isStop = false
    }

    private fun init(userId: String) {
        UmsAgent.getInstance().init(app, server.url() + UmsCollector.CONFIG_PATH, "kion_teacher", "pw", userId,
            "test", "device-1", server.url() + UmsCollector.STATUS_PATH)
        // the system's network state broadcast, which the agent's receiver gets on the main thread after init
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        // the config thread ends after it started the heartbeat and an upload pass; an archive made while
        // that pass is ending waits for the next trigger (the agent starts no second pass while one is
        // alive), so let it end before the events come
        Device.until { UmsConfig(app).heartbeatInterval == 30_000L && idle<UmsOnlineAction.ConfigTask>() && uploadsIdle() }
    }

    /** Waits until the agent's thread has written everything posted to it so far. */
    private fun agentIdle() {
        val done = CountDownLatch(1)
        UmsAgent.getInstance().handler.post { done.countDown() }
        assertTrue("agent busy", done.await(10, TimeUnit.SECONDS))
    }

    // only this agent's threads: agents of earlier tests (or of an application's start) may still have theirs
    private inline fun <reified T : Thread> idle() = UmsAgent.getInstance().sessionState.let { action ->
        Thread.getAllStackTraces().keys.none { it is T && it.isAlive && owner(it) === action }
    }

    private fun owner(task: Thread) = task.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(task)

    private fun uploadsIdle() = idle<UmsOnlineAction.UploadTask>()

    private fun events(): List<JSONObject> = collector.posts().flatMap { post ->
        val batch = post.getJSONArray("batch_data")
        (0 until batch.length()).map { batch.getJSONObject(it).getJSONObject("payload").put("event_type", batch.getJSONObject(it).getString("event_type")) }
    }

    private fun event(action: String) = events().firstOrNull { it.optString("action") == action }

    @Test
    fun initFetchesConfigAndSessionPageActionLoginLogoutArriveInBatches() {
        init("")
        assertEquals(1, collector.configRequests())

        UmsEvent.resumeSession(app)
        UmsEvent.sendPageView("home", "main", mapOf("tab" to "1"))
        UmsEvent.sendAction("click_start", hashMapOf("k" to "v"))
        // the page view started an upload pass: let it end, as above
        agentIdle()
        Device.until { uploadsIdle() }
        UmsEvent.loginUser("u42")
        Device.until { event("signin_success") != null && uploadsIdle() }
        val session = event("client_init")!!.getString("session_id")
        val page = event("page_view")!!
        assertEquals(listOf("home", "main", "1"), listOf(page.getString("page_name"), page.getString("category"), page.getString("tab")))
        assertEquals("v", event("click_start")!!.getString("k"))
        assertEquals("u42", event("signin_success")!!.getString("user_id"))
        assertTrue(events().filter { it.getString("event_type") == "5" }.all { it.getString("session_id") == session })
        assertTrue(collector.posts().any { it.optString("passwd") == "pw" && it.getJSONArray("batch_data").getJSONObject(0).getString("event_type") == "4" })

        UmsEvent.logoutUser()
        Device.until { event("signout_success") != null }
        val logout = event("signout_success")!!
        assertEquals("u42", logout.getString("old_user_id"))
        assertTrue(logout.getString("user_id").startsWith("tmp_"))

        // a session paused for more than 30 s starts a new one; the sleep event archives and uploads it
        UmsEvent.pauseSession(app)
        app.getSharedPreferences("ums_session_id_savetime", Context.MODE_PRIVATE).edit()
            .putLong("session_save_time", System.currentTimeMillis() - 31_000).commit()
        UmsEvent.resumeSession(app)
        Device.until { uploadsIdle() }
        UmsEvent.sendSleepEvent()
        Device.until { event("client_sleep") != null }
        assertNotEquals(session, event("client_sleep")!!.getString("session_id"))
        assertEquals(session, logout.getString("session_id"))
    }

    @Test
    fun aRefusedBatchIsKeptAndPingedToTheStatusUrl() {
        collector.refuse(503)
        init("u7")
        UmsEvent.loginUser("u8")
        Device.until { collector.pings().isNotEmpty() }
        val ping = collector.pings()[0]
        assertEquals(listOf("kion_teacher", "u8", "503"), listOf(ping["app_name"], ping["uid"], ping["status"]))
        assertEquals(1, File(app.filesDir, "ums").listFiles()!!.size)
        assertTrue(event("signin_success") == null)
    }
}
