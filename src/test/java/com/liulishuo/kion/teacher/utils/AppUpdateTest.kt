/*
 * Runs Home's update check against the backend's version-control part and drives the dialogs it
 * shows. setUp() caches a signed-in user with a day left before each test. homeShows() builds Home
 * and, through until(), polls the main looper for up to 10 s for a dialog with the given message.
 * A release has a version, a minimum version, a hint, a file name and the file's bytes. The app at
 * 1.7.0 gets an optional dialog when it meets the minimum and a forced one when it is below. The
 * download test serves a cut file first and the whole one on retry, then follows the resumed
 * download through to the install intent.
 */
package com.liulishuo.kion.teacher.utils

import android.content.DialogInterface
import org.junit.ClassRule
import com.liulishuo.kion.teacher.BackendRule
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.FileHost
import backend.VersionControl
import com.liulishuo.kion.teacher.NullTextToastShadow
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import unnamed.UserSession
import java.io.File
import kotlin.random.Random

/**
 * The update check that Home runs against the version control of the stand-in (this app is 1.7.0).
 * The app's API client keeps the server URL it first sees for the life of a Robolectric sandbox, so
 * this class has a sandbox of its own (its config differs) whose first app sees this class's server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NullTextToastShadow::class], instrumentedPackages = ["com.liulishuo.kion.teacher.update"])
class AppUpdateTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val backendRule = BackendRule()
        private val backend get() = backendRule.server
    }

    private val versions get() = backend.part(VersionControl::class.java)
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        UserSession.cacheUser(app, UserModel(userId = "42", token = "t", refreshToken = "r",
            expiresInSec = System.currentTimeMillis() / 1000 + 86400))
    }

    /**
     * Fails with "timed out" after 10 s. Between checks it runs the main looper's pending work and
     * sleeps 10 ms so background work can finish.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /**
     * Searches every dialog shown so far, including dismissed ones, so a count also covers dialogs
     * that are already closed.
     */
    private fun updateDialogs(hint: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { it.findViewById<TextView>(android.R.id.message)?.text == hint }

    /** Opens Home and waits for its check's update dialog with this hint. */
    private fun homeShows(hint: String): AlertDialog {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        until { updateDialogs(hint).isNotEmpty() }
        // single() fails if the hint was shown in more than one dialog.
        return updateDialogs(hint).single()
    }

    @Test
    fun optionalUpdateIsDismissedAndThrottledWhileForcedOneCannotBeLeft() {
        val before = versions.checks().size
        // The minimum is 1.0.0, and 1.7.0 meets it, so the update is optional.
        versions.release("1.8.0", "1.0.0", "optional 1.8", "kion-1.8.0.apk", ByteArray(10))
        val optional = homeShows("optional 1.8")
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(optional.isShowing)

        // the same version within two days is not offered again; a newer one is
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The second check reaches the server (two checks since the start) but shows no new dialog
        // for 1.8.0.
        until { versions.checks().size == before + 2 }
        versions.release("1.9.0", "1.0.0", "optional 1.9", "kion-1.9.0.apk", ByteArray(10))
        homeShows("optional 1.9")
        // All three checks reported the installed version 1.7.0.
        assertEquals(listOf("1.7.0", "1.7.0", "1.7.0"), versions.checks().drop(before))
        // The dismissed 1.8 dialog is the only one that was ever shown for that version.
        assertEquals(1, updateDialogs("optional 1.8").size)

        // below the minimum version: no cancel button, Back does not close it, shown on every check
        versions.release("2.0.0", "1.8.0", "forced 2.0", "kion-2.0.0.apk", ByteArray(10))
        val forced = homeShows("forced 2.0")
        assertNotEquals(View.VISIBLE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        forced.onBackPressed()
        assertTrue(forced.isShowing)
        // Forgets the recorded dialogs so the next search finds only the one from the new check.
        ShadowDialog.reset()
        homeShows("forced 2.0")
    }

    @Test
    fun aCutDownloadFailsItsMd5CheckAndTheRetryResumesItToTheInstall() {
        // A fixed seed gives the same 300,000 bytes on every run.
        val apk = Random(1).nextBytes(300_000)
        versions.release("1.9.0", "1.8.0", "forced 1.9", "kion-1.9.0.apk", apk)
        // the transfer breaks off half-way
        backend.part(FileHost::class.java).put("kion-1.9.0.apk", apk.copyOf(150_000))
        homeShows("forced 1.9").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()

        val download = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.stvRefresh) != null }
        val description = download.findViewById<TextView>(R.id.tvDescription)
        val retry = download.findViewById<TextView>(R.id.stvRefresh)
        // After the failed check the retry button appears and the download dialog stays open.
        until { retry.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.app_download_fail), description.text)
        assertTrue(download.isShowing)

        // The whole file is served again before the retry.
        backend.part(FileHost::class.java).put("kion-1.9.0.apk", apk)
        retry.performClick()
        var install: Intent? = null
        until { install = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }; install != null }

        // The retry asks for the range starting at byte 150000, the length already on disk, so the
        // download resumes rather than starting over.
        assertEquals(listOf("", "bytes=150000-"), backend.part(FileHost::class.java).ranges())
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The package is handed over through a content URI with read permission granted.
        assertEquals("content://com.liulishuo.kion.teacher/download/kion-1.9.0.apk", install!!.data.toString())
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The saved file is the whole release: the kept first half plus the resumed rest.
        assertTrue(apk.contentEquals(File(app.externalCacheDir, "download/kion-1.9.0.apk").readBytes()))
        // Lets the final progress update run before the dialog is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(100, download.findViewById<ProgressBar>(R.id.view_download_pb).progress)
        assertEquals("已下载 100%", download.findViewById<TextView>(R.id.tv_progress).text)
        assertFalse(download.isShowing)
    }
}
