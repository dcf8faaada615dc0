package com.liulishuo.lingoweb.handler

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import backend.BackendServer
import backend.UmsCollector
import com.liulishuo.ums.UmsAgent
import com.liulishuo.ums.UmsConfig
import com.liulishuo.ums.UmsEvent
import org.json.JSONObject
import com.liulishuo.share.Device
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PageTrackerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer.start()
    private val collector = server.part(UmsCollector::class.java)

    @After
    fun tearDown() = server.stop()

    /**
     * Waits until the agent has written what was posted to it and the config and upload passes it started so
     * far have ended: the agent starts no second upload pass while one is alive, so a batch archived while a
     * pass is ending would wait for the next trigger. Only this agent's threads count: the agent the
     * application's start set up, or those of earlier tests, may still have theirs.
     */
    private fun umsUploadsIdle() {
        val agent = UmsAgent.getInstance()
        fun call(name: String) = UmsAgent::class.java.getDeclaredMethod(name).apply { isAccessible = true }.invoke(agent)
        val written = CountDownLatch(1)
        (call("getHandler") as Handler).post { written.countDown() }
        assertTrue("agent busy", written.await(10, TimeUnit.SECONDS))
        val action = call("getSessionState")
        Device.until {
            Thread.getAllStackTraces().keys.none {
                it.isAlive && it.javaClass.name.let { n -> n.endsWith("UmsOnlineAction\$UploadTask") || n.endsWith("UmsOnlineAction\$ConfigTask") } &&
                    it.javaClass.getDeclaredField("this\$0").apply { isAccessible = true }.get(it) === action
            }
        }
    }

    private fun event(action: String): JSONObject? = collector.posts().flatMap { post ->
        val batch = post.getJSONArray("batch_data")
        (0 until batch.length()).map { batch.getJSONObject(it).getJSONObject("payload") }
    }.firstOrNull { it.optString("action") == action }

    @Test
    fun anH5PageAndItsEventsReachTheAnalyticsCollectorWithThePageFields() {
        // a fresh analytics agent, as in a new process, set up as the app does
        val ctor = UmsAgent::class.java.getDeclaredConstructor().apply { isAccessible = true }
        Class.forName("com.liulishuo.ums.UmsAgent\$InstanceHolder").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, ctor.newInstance())
        UmsAgent.getInstance().init(app, server.url() + UmsCollector.CONFIG_PATH, "kion_teacher", "pw", "u1",
            "test", "device-1", server.url() + UmsCollector.STATUS_PATH)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        Device.until { UmsConfig(app).host == server.url() }

        val tracker = DefaultPageTracker()
        tracker.startPage("homework", "h5", mapOf("hid" to "9"))
        tracker.trackEvent("submit", mapOf("score" to "80"))
        umsUploadsIdle()
        UmsEvent.sendSleepEvent()
        Device.until { event("client_sleep") != null }

        val page = event("page_view")!!
        assertEquals(listOf("homework", "h5", "9"), listOf("page_name", "category", "hid").map { page.getString(it) })
        val submit = event("submit")!!
        assertEquals(listOf("homework", "h5", "9", "80"),
            listOf("page_name", "category", "hid", "score").map { submit.getString(it) })
    }
}
