package com.liulishuo.kion.teacher.utils.ums

import android.app.ActivityManager
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.os.Process
import android.widget.CheckBox
import backend.UmsCollector
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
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

/** A screen visit, a click on it and the app's going to the background reach the UMS collector. */
@RunWith(RobolectricTestRunner::class)
class UmsTrackingTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private fun actions(): List<String> = backend.part(UmsCollector::class.java).posts().flatMap { post ->
        val batch = post.getJSONArray("batch_data")
        (0 until batch.length()).map { batch.getJSONObject(it).getJSONObject("payload") }
    }.map { p: JSONObject -> p.optString("action") + "/" + p.optString("page_name") }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out " + actions(), System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun thePageViewComesWhenThePageEndsAfterItsActionsAndTheAppSleeps() {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().findViewById<CheckBox>(R.id.checkboxAgree).performClick()
        // the app leaves the foreground
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null).apply {
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }))
        login.pause().stop()

        until { actions().dropWhile { it != "page_view/input_phone" }.any { it.startsWith("client_sleep/") } }
        val seen = actions()
        val click = seen.indexOf("click_read_agreed_button/input_phone")
        assertTrue(seen.toString(), click >= 0)
        assertTrue(seen.toString(), click < seen.indexOf("page_view/input_phone"))
        assertEquals(1, seen.count { it == "page_view/input_phone" })
    }
}
