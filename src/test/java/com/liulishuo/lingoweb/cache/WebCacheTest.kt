/*
 * Runs the offline web package cache end to end against a local WebCacheServer: CacheManager init,
 * its config fetch and package download services, and X5Interceptor serving files out of the
 * stored zip. Robolectric does not start services, so startNext() waits for the intent the code
 * asked the system to start and runs that service by hand. initAndSync() runs init and then both
 * services in order. It waits until the zip for the version is on disk and the loaded config lists
 * that version. events collects the AnalyticsListener callbacks, so tests can check which steps
 * ran.
 */
package com.liulishuo.lingoweb.cache

import android.app.Activity
import android.app.Service
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import backend.BackendServer
import backend.WebCacheServer
import com.liulishuo.lingoweb.OkHttpFetcher
import com.liulishuo.lingoweb.WebViewHost
import com.liulishuo.lingoweb.X5Page
import com.liulishuo.lingoweb.cache.scheduler.DownloadCacheService
import com.liulishuo.lingoweb.cache.scheduler.FetchConfigService
import com.liulishuo.lingoweb.cache.x5.X5Interceptor
import com.liulishuo.lingoweb.getRequest
import com.liulishuo.share.Device
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WebCacheTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var web: WebCacheServer
    /**
     * lazy, so cacheDir is read on first use. mkdirs makes sure the directory exists before init
     * is handed its path.
     */
    private val dir by lazy { File(app.cacheDir, "lingoWeb").apply { mkdirs() } }
    /**
     * A thread-safe list, since the callbacks may arrive off the test thread while the test reads
     * it.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val listener = object : AnalyticsListener {
        override fun onFetchConfigSuccess(duration: Long) { events += "config" }
        override fun onFetchConfigError(error: String) { events += "config error" }
        override fun onFetchPackageSuccess(duration: Long) { events += "package" }
        override fun onFetchPackageError(error: String) { events += "package error" }
        override fun onDownloadSuccess(downloadUrl: String, sizeInBytes: Long, duration: Long) { events += "download $downloadUrl" }
        override fun onDownloadError(url: String, error: String) { events += "download error" }
        override fun onApplyPatchSuccess(duration: Long) { events += "patch" }
        override fun onApplyPatchError(error: String) { events += "patch error" }
        override fun onResourceFromZipError(pathname: String, error: String) { events += "zip error" }
    }

    @Before
    fun setUp() {
        server = BackendServer.start()
        web = server.part(WebCacheServer::class.java)
        // CacheManager is a singleton that outlives the test, so the listener is added here and
        // removed in tearDown, and events from later tests don't land in this list.
        CacheManager.getInstance().addListener(listener)
        // the device's part: the process lifecycle provider runs for this application and an activity is
        // in front (the process owner is shared by the tests, so one already in front is left as it is)
        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
            Robolectric.buildActivity(Activity::class.java).setup()
        }
    }

    @After
    fun tearDown() {
        CacheManager.getInstance().removeListener(listener)
        server.stop()
    }

    /** Init as the app does it; on the foreground it fetches the config and downloads what it lists. */
    private fun initAndSync(version: String) {
        // Every call uses the same dir and fetcher, so a second init finds the config and zip that
        // the first one left.
        CacheManager.getInstance().init(app, dir.absolutePath,
                OkHttpResourceFetcher("${server.url()}${WebCacheServer.BASE}", WebCacheServer.APP_ID))
        // The config fetch is started before the download service, the order init asks for them
        // in.
        startNext(FetchConfigService::class.java)
        startNext(DownloadCacheService::class.java)
        Device.await("package $version") {
            // Packages are stored as 1_<version>.zip. takeIf turns false into null, so await keeps
            // polling.
            true.takeIf { File(dir, "1_$version.zip").exists() && CacheManager.getInstance().load()?.getPackage(WebCacheServer.PID)?.version == version }
        }
    }

    /** The system's part: starts the next service the code asked for. */
    private fun startNext(service: Class<out Service>) {
        val intent = Device.await("a start of ${service.simpleName}") {
            // takeIf rejects an intent for another class, so the wait goes on until the wanted
            // service is requested.
            shadowOf(app).nextStartedService?.takeIf { it.component?.className == service.name }
        }
        // Runs create and then onStartCommand with flags 0 and startId 1, the way the system would
        // deliver a first start.
        Robolectric.buildService(service, intent).create().startCommand(0, 1)
    }

    /**
     * Serves through a fresh host and page. No WebView is passed, so the answer depends on the
     * request url alone.
     */
    private fun serve(url: String) = X5Interceptor(WebViewHost(X5Page(app), OkHttpFetcher(OkHttpClient.Builder())))
            .interceptRequest(null, getRequest(url))

    @Test
    fun initFetchesTheConfigDownloadsThePackageAndServesItsFilesToTheWebView() {
        initAndSync("1")

        assertTrue(File(dir, "1_1.zip").exists())
        // The config is stored in cacheDir as lingoWeb.config, next to the package directory.
        assertTrue(File(app.cacheDir, "lingoWeb.config").exists())
        assertTrue(events.containsAll(listOf("config", "package", "download ${server.url()}/webcache/files/1_1.zip")))

        val response = serve(web.staticUrl() + "app.js")!!
        assertEquals("application/javascript", response.mimeType)
        // Files from the package carry a wildcard CORS header.
        assertEquals("*", response.responseHeaders["access-control-allow-origin"])
        assertTrue(response.data.reader().readText().contains("textContent = 'Kion'"))
        // what no package holds is left to the network
        assertNull(serve("${server.url()}/elsewhere/app.js"))
    }

    @Test
    fun aNewVersionIsPatchedFromTheStoredPackageAfterARestart() {
        initAndSync("1")
        // Version 2 holds only index.html and app.js, and no app.css.
        web.publish(WebCacheServer.APP_ID, WebCacheServer.PID, "2",
                mapOf("index.html" to "<html></html>", "app.js" to "var version = 2;"))

        // the next start reads the stored config, so the new version comes as a patch of the old package
        initAndSync("2")

        assertTrue(events.contains("patch"))
        // Version 2 came through a patch applied to 1_1.zip, not a full download of 1_2.zip.
        assertFalse(events.contains("download ${server.url()}/webcache/files/1_2.zip"))
        // The old zip is removed in the background, so its removal is awaited rather than checked
        // at once.
        Device.await("the old package's removal") { true.takeIf { !File(dir, "1_1.zip").exists() } }
        assertEquals("var version = 2;", serve(web.staticUrl() + "app.js")!!.data.reader().readText())
        // app.css is absent from version 2, so it is not served and is left to the network.
        assertNull(serve(web.staticUrl() + "app.css"))
    }
}
