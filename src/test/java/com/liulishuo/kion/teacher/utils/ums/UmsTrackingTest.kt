/*
 * Checks, under Robolectric, that the analytics events an activity produces reach the backend that
 * the class rule starts. actions() reads back every batch posted to the UmsCollector part and
 * flattens it to "action/page_name" strings. until() polls a condition while running the main
 * looper, and fails after ten seconds. leaveForeground() makes the process look cached to
 * ActivityManager before an activity stops, so the app treats the stop as going to the background.
 * Each test then waits for the sleep event and checks the order and count of what arrived.
 */
package com.liulishuo.kion.teacher.utils.ums

import android.app.ActivityManager
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.os.Process
import android.widget.CheckBox
import backend.ThanosCollector
import backend.UmsCollector
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import com.liulishuo.kion.teacher.module.setting.AboutUsActivity
import com.liulishuo.thanossdk.api.ThanosApiHolder
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import thanos.ClientAppStateEvent

/** A screen visit, a click on it and the app's going to the background and back reach the collectors. */
@RunWith(RobolectricTestRunner::class)
class UmsTrackingTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    /** The events written from `since` (epoch ms) on. */
    private fun actions(since: Long = 0): List<String> = backend.part(UmsCollector::class.java).posts().flatMap { post ->
        val batch = post.getJSONArray("batch_data")
        (0 until batch.length()).map { batch.getJSONObject(it).getJSONObject("payload") }
    }.filter { it.optLong("time") >= since }.map { p: JSONObject -> p.optString("action") + "/" + p.optString("page_name") }

    /**
     * Each pass idles the main looper and then sleeps 20 ms, so posted work and background threads
     * can advance. At the 10 s deadline the assertion fails and shows the events seen so far.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out " + actions(), System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Replaces the shadow ActivityManager's process list with a single entry for this package and
     * pid at IMPORTANCE_CACHED, so a check of this process's importance reads it as not in the
     * foreground.
     */
    private fun leaveForeground() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply {
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }))
    }

    @Test
    fun thePageViewComesWhenThePageEndsAfterItsActionsAndTheAppSleeps() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().findViewById<CheckBox>(R.id.checkboxAgree).performClick()
        // Called before pause/stop, so the stop already sees the process as backgrounded.
        leaveForeground()
        login.pause().stop()

        // dropWhile skips everything before the page view, so the wait ends only when a
        // client_sleep arrives after page_view/input_phone.
        until { actions().dropWhile { it != "page_view/input_phone" }.any { it.startsWith("client_sleep/") } }
        val seen = actions()
        val click = seen.indexOf("click_read_agreed_button/input_phone")
        assertTrue(seen.toString(), click >= 0)
        // The click must come before the page view, which shows the page view is written when the
        // page ends, not when it opens.
        assertTrue(seen.toString(), click < seen.indexOf("page_view/input_phone"))
        assertEquals(1, seen.count { it == "page_view/input_phone" })
    }

    @Test
    fun theAppGoingToTheBackgroundAndBackReachesUmsAndTheMonitoringSdk() {
        // The backend is shared with the earlier test, so only events timed from this point count.
        val since = System.currentTimeMillis()
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup()
        // Waits until the monitoring SDK reports its log file ready, so the state changes that
        // follow get recorded.
        until { ThanosApiHolder.getCallback()?.isLogFileReady() == true }
        leaveForeground()
        about.pause().stop()
        about.restart().resume()

        until {
            // in the foreground the SDK's delayed and timed uploads send what it wrote
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
            // timestamp_usec is in microseconds, so since, in ms, is scaled by 1000. The joined
            // type names must show BACKGROUND with ACTIVE somewhere after it.
            backend.part(ThanosCollector::class.java).received().filter { it.message_name == "ClientAppStateEvent" }
                .map { ClientAppStateEvent.ADAPTER.decode(it.message_bytes) }.filter { it.timestamp_usec >= since * 1000 }
                .joinToString { it.event_type.name }.contains(Regex("BACKGROUND.*ACTIVE"))
        }
        about.pause().stop() // the next sleep sends what the wake-up wrote
        // Requires sleep, wakeup and sleep in that order among the events since the test began.
        until { actions(since).joinToString().contains(Regex("client_sleep/.*client_wakeup/.*client_sleep/")) }
    }
}
