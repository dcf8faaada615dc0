/*
 * Checks each tool on DebugActivity by clicking its view and reading the activity the screen
 * starts next: the web engine's debug page, the test-JS page served by the backend, the
 * environment button, which starts nothing here, and the QR path. The QR path is followed through
 * ZxingToWebActivity: it is built from the intent the button started, its scanner request is
 * answered with a page URL, and that URL must open in WebViewActivity. Last, the offline-cache
 * switch is toggled and LingoWebInitializer is run again, showing that the switch's stored state
 * decides whether the lingoWeb cache directory is created and that a new DebugActivity reads that
 * state back.
 */
package com.liulishuo.kion.teacher.module.debug

import android.app.Activity
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.content.Intent
import android.view.View
import android.widget.Switch
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.kion.teacher.utils.LingoWebInitializer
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
import java.io.File

/** The debug screen of the test build: each tool opens what it names. */
@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    @Test
    fun eachToolOpensItsPageAndTheCacheSwitchIsReadAtStart() {
        val app = RuntimeEnvironment.getApplication()
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        // Clicks the view and returns the activity the debug screen started because of it, or
        // null; each read consumes the intent, so every call sees only its own tap.
        fun tap(id: Int): Intent? {
            debug.findViewById<View>(id).performClick()
            return shadowOf(debug).nextStartedActivity
        }

        // the X5 engine's own debug page; the test-JS page on this machine, not the fixed IP
        assertEquals("http://debugtbs.qq.com", tap(R.id.btnX5)!!.getStringExtra("url"))
        val testJs = tap(R.id.btnTestJs)!!
        assertEquals(WebViewActivity::class.java.name, testJs.component!!.className)
        // The expected URL is built from the backend's base url, so the page must come from the
        // server this test started.
        assertEquals(backend.url() + "/t/assignment/post", testJs.getStringExtra("url"))
        // null means this tool starts no activity at all.
        assertNull(tap(R.id.btnChangeEnv))

        // QR scan: the scanner answers a page's address, which opens in the web screen
        val zxing = Robolectric.buildActivity(ZxingToWebActivity::class.java, tap(R.id.btnWebDebug)).setup().get()
        // The pending result request is read so that receiveResult below can answer that exact
        // request.
        val scan = shadowOf(zxing).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        val page = backend.url() + "/t/klass/list"
        // Intents.Scan.RESULT is the extra in which the capture screen returns the scanned text;
        // here it holds the page address.
        shadowOf(zxing).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, page))
        val web = shadowOf(zxing).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals(page, web.getStringExtra("url"))
        // Once the page has been handed on, the scan screen closes itself.
        assertTrue(zxing.isFinishing)

        // the offline-cache switch is what the web cache's start reads
        val switch = debug.findViewById<Switch>(R.id.switchLingoWebCache)
        val cacheDir = File(app.cacheDir, "lingoWeb")
        // The switch starts checked.
        assertTrue(switch.isChecked)
        // The directory is deleted first so that only initLingoWeb can create it again.
        cacheDir.deleteRecursively()
        // Unchecking stores the off state, which both initLingoWeb and a new DebugActivity then
        // read.
        switch.performClick()
        LingoWebInitializer.initLingoWeb(app)
        assertFalse(cacheDir.exists())
        // A new instance must show the stored state, not a default one.
        val reopened = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<Switch>(R.id.switchLingoWebCache).isChecked)
        // Checking it again must make the next initLingoWeb create the directory once more.
        reopened.findViewById<Switch>(R.id.switchLingoWebCache).performClick()
        LingoWebInitializer.initLingoWeb(app)
        assertTrue(cacheDir.exists())
    }
}
