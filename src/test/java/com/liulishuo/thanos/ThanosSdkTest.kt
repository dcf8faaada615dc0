/*
 * Checks that the Thanos SDK turns page, launch, fragment, click, web page and network events into
 * records in its log files, and that uploads move those records to the ThanosCollector part of a
 * local BackendServer. setUp starts the server, initialises the SDK singleton and waits until its
 * log file is ready. Each test then feeds events through the SDK's static dispatchers or trackers
 * and polls for the result. awaitRecord looks in both the log files and the collector, so a record
 * is found whether or not it has been uploaded yet, and awaitMessage decodes the record's
 * message_bytes with Wire. Timestamps are in microseconds throughout.
 */
package com.liulishuo.thanos

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import backend.BackendServer
import backend.ThanosCollector
import com.liulishuo.thanos.launch.time.AppLaunchTimeCollector
import com.liulishuo.share.Device
import com.liulishuo.thanos.user.behavior.ViewEventTracker
import com.liulishuo.thanos.webview.WebViewPerformanceHandler
import com.liulishuo.thanossdk.ActivityEventDispatcher
import com.liulishuo.thanossdk.FragmentListeners
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.api.ThanosApiInitializer
import com.liulishuo.thanossdk.api.ThanosConfig
import com.liulishuo.thanossdk.network.MetricsEventListener
import com.liulishuo.thanossdk.thanosnative.ThanosNative
import com.squareup.wire.ProtoAdapter
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import thanos.AppLaunchTime
import thanos.ClientActionEvent
import thanos.ClientAppStateEvent
import thanos.ClientPageEvent
import thanos.NetworkMetrics
import thanos.NetworkTransactionMetricsResponse
import thanos.Thanos
import thanos.WebViewPagePerformance
import unnamed.SmttUrlCallback

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ThanosSdkTest {

    private lateinit var server: BackendServer
    /**
     * A getter rather than a stored value, so after the failed-upload test restarts the server it
     * reads the new server's collector.
     */
    private val collector get() = server.part(ThanosCollector::class.java)
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val api get() = ThanosApiHolder.getInstance()

    @Before
    fun setUp() {
        server = BackendServer.start()
        // The SDK is set up once per process, as the application does; later calls find it running.
        (api as? ThanosApiInitializer)?.init(context, "kion-test", "device-1", "secret", null,
            OkHttpClient.Builder(), false, ThanosConfig())
        // Each test waits until the SDK's callback reports the log file ready before it writes any
        // record.
        Device.until { ThanosApiHolder.getCallback()?.isLogFileReady() == true }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun userIdOnWifiIsStoredAndItsConfigFetchedAndKept() {
        // The collector hands this config value to the SDK, which then shows it in its version
        // text.
        collector.setConfig("logFileValidTimeInterval", 1234)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Marks the active network as connected Wi-Fi before the user id is set.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))

        api.updateUserId(context, 7L)

        // The collector must see a config request for user 7.
        Device.until { "7" in collector.configUsers() }
        Device.until { "logFileValidTimeInterval = 1234" in api.getSdkVersion() }
        // The user id is kept as plain text in thanos-info.tmp in the app's files dir.
        assertEquals("7", File(context.filesDir, "thanos-info.tmp").readText())
    }

    @Test
    fun coldLaunchTimeIsWrittenWhenTheFirstPageComes() {
        // Worked numbers: initialize is 1_200_000 - 1_000_000 = 200_000 and create is 1_500_000 -
        // 1_200_000 = 300_000. Cold launch runs from the start to the first page's pause,
        // 2_000_000 - 1_000_000 = 1_000_000. Page load is 2_000_000 - 1_800_000 = 200_000.
        AppLaunchTimeCollector.onColdLaunchStart(1_000_000)
        AppLaunchTimeCollector.onInitializeDone(1_200_000)
        AppLaunchTimeCollector.onActivityCreated(1_500_000)
        // the first page is resumed, then paused: its load time runs between the two
        ActivityEventDispatcher.notifyActivityResumed(activity(), 1_800_000, "Launch#1")
        ActivityEventDispatcher.notifyActivityPaused(activity(), 2_000_000, "Launch#1")

        // Picked by page id rather than taken as the only AppLaunchTime record.
        val launch = awaitMessage<AppLaunchTime>("AppLaunchTime") { it.page_id == "Launch#1" }
        assertEquals(AppLaunchTime.LaunchType.COLD, launch.type)
        assertEquals(200_000L, launch.initialize_duration_usec)
        assertEquals(300_000L, launch.create_duration_usec)
        assertEquals(1_000_000L, launch.cold_launch_duration_usec)
        assertEquals(200_000L, launch.page_load_duration_usec)
    }

    @Test
    fun hotLaunchTimeRunsFromTheStartBackToThePause() {
        val activity = activity()
        // going to the background, as flushLogs tells the listeners, arms a hot launch
        AppLaunchTimeCollector.onForegroundChanged(false)
        // Hot launch runs from start to pause, 5_500_000 - 5_000_000 = 500_000. Page load here
        // also counts from the start, not from the resume at 5_200_000, which would give 300_000.
        ActivityEventDispatcher.notifyActivityStarted(activity, 5_000_000, "Hot#8")
        ActivityEventDispatcher.notifyActivityResumed(activity, 5_200_000, "Hot#8")
        ActivityEventDispatcher.notifyActivityPaused(activity, 5_500_000, "Hot#8")

        val launch = awaitMessage<AppLaunchTime>("AppLaunchTime") { it.page_id == "Hot#8" }
        assertEquals(AppLaunchTime.LaunchType.HOT, launch.type)
        assertEquals(500_000L, launch.hot_launch_duration_usec)
        assertEquals(500_000L, launch.page_load_duration_usec)
    }

    @Test
    fun pageAppearAndDisappearAreWritten() {
        val activity = activity()
        // a page appears when resumed and disappears when paused
        ActivityEventDispatcher.notifyActivityResumed(activity, 3_000_000, "Home#2")
        ActivityEventDispatcher.notifyActivityPaused(activity, 4_000_000, "Home#2")

        // Each event is matched on its own timestamp field: the resume time on the appear, the
        // pause time on the disappear.
        val appear = awaitMessage<ClientPageEvent>("ClientPageEvent") { it.appear_timestamp_usec == 3_000_000L }
        assertEquals(ClientPageEvent.PageStatus.APPEAR, appear.status)
        assertEquals("Home#2", appear.page_id)
        val disappear = awaitMessage<ClientPageEvent>("ClientPageEvent") { it.disappear_timestamp_usec == 4_000_000L }
        assertEquals(ClientPageEvent.PageStatus.DISAPPEAR, disappear.status)
        assertEquals("Home#2", disappear.page_id)
    }

    @Test
    fun fragmentHiddenOrInvisibleDisappearsAndShownOrVisibleAppears() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "tab").commitNow()
        // The activity's page id Tabs#7 becomes the prefix of every fragment page id below, joined
        // with #.
        ActivityEventDispatcher.notifyActivityResumed(activity, 6_000_000, "Tabs#7")
        // Finds the page event whose appear or disappear time equals t, so each call picks out the
        // record of one notification.
        val at = { t: Long -> awaitMessage<ClientPageEvent>("ClientPageEvent") { it.appear_timestamp_usec == t || it.disappear_timestamp_usec == t } }

        // hidden true makes the fragment disappear and false makes it appear; visible works the
        // other way round, true appearing and false disappearing.
        FragmentListeners.notifyFragmentHidden(fragment, 6_100_000, "Sub#1", true)
        FragmentListeners.notifyFragmentHidden(fragment, 6_200_000, "Sub#1", false)
        FragmentListeners.notifyFragmentVisible(fragment, 6_300_000, "Sub#2", true)
        FragmentListeners.notifyFragmentVisible(fragment, 6_400_000, "Sub#2", false)

        val hidden = at(6_100_000)
        assertEquals(ClientPageEvent.PageStatus.DISAPPEAR, hidden.status)
        assertEquals("Tabs#7#Sub#1", hidden.page_id)
        val shown = at(6_200_000)
        assertEquals(ClientPageEvent.PageStatus.APPEAR, shown.status)
        assertEquals("Tabs#7#Sub#1", shown.page_id)
        // The appear after a hide names the hidden fragment's page as its source.
        assertTrue(shown.source_id, shown.source_id.endsWith("#Sub#1")) // the hidden fragment is the source
        val visible = at(6_300_000)
        assertEquals(ClientPageEvent.PageStatus.APPEAR, visible.status)
        assertEquals("Tabs#7#Sub#2", visible.page_id)
        val invisible = at(6_400_000)
        assertEquals(ClientPageEvent.PageStatus.DISAPPEAR, invisible.status)
        assertEquals("Tabs#7#Sub#2", invisible.page_id)
    }

    @Test
    fun clickIsWrittenWithItsViewPathOnTheCurrentPage() {
        val button = clickableButton("Login#3")

        button.performClick()

        val click = awaitMessage<ClientActionEvent>("ClientActionEvent") { it.page_id == "Login#3" }
        // The view path starts at the window root and ends with the class, its index among
        // siblings, and the id name button1 of android.R.id.button1.
        assertTrue(click.action_view_id, click.action_view_id.startsWith("/MainWindow/"))
        assertTrue(click.action_view_id, click.action_view_id.endsWith("/android.widget.Button[0]#button1"))

        // a fragment's view, tagged as the fragments do on creating it, makes its page a sub-page
        val parent = button.parent as FrameLayout
        // Moves the button into a new FrameLayout that filterFragmentView tags with a Fragment and
        // page id Tab#6, then puts that layout back in the parent the button was in.
        parent.removeView(button)
        val fragmentView = FrameLayout(button.context).apply { addView(button) }
        FragmentListeners.filterFragmentView(Fragment(), 0, "Tab#6", fragmentView)
        parent.addView(fragmentView)
        button.performClick()

        // The fragment page joins the activity page as Login#3#Tab#6, and the path gains a
        // Fragment[0] step above the tagged layout.
        val inFragment = awaitMessage<ClientActionEvent>("ClientActionEvent") { it.page_id == "Login#3#Tab#6" }
        assertTrue(inFragment.action_view_id, inFragment.action_view_id.endsWith(
            "/androidx.fragment.app.Fragment[0]/android.widget.FrameLayout[0]/android.widget.Button[0]#button1"))

        // a view whose id was made at run time is written without an id name
        button.id = View.generateViewId()
        button.performClick()
        awaitMessage<ClientActionEvent>("ClientActionEvent") { it.action_view_id.endsWith("/android.widget.Button[0]") }
    }

    @Test
    fun webPagePerformanceIsWrittenFromThePageTimingJson() {
        // The page URL lies on the test server, and the resource name reuses it.
        val url = server.url() + "/page"
        WebViewPerformanceHandler.markInitStart()
        WebViewPerformanceHandler.markInitFinished()
        WebViewPerformanceHandler.onNavigationStart(url)
        WebViewPerformanceHandler.markContentArriving()
        // The timing JSON is an array of resource entries, paint entries and a navigation object,
        // with times in milliseconds.
        val timing = """[[{"name":"$url/app.js","entryType":"resource","startTime":12.5,"duration":30.25,""" +
            """"transferSize":3000}],[{"name":"first-paint","entryType":"paint","startTime":80.5}],""" +
            """{"navigationStart":1700000000000,"loadEventEnd":1700000000900}]"""

        // evaluateJavascript hands the script's result back as a JSON string literal
        SmttUrlCallback(url).onReceiveValue("\"" + timing.replace("\"", "\\\"") + "\"")

        val page = awaitMessage<WebViewPagePerformance>("WebViewPagePerformance") { p ->
            p.resources.any { it.name == "$url/app.js" }
        }
        assertTrue(page.has_init)
        assertTrue(page.navigation_complete_timestamp_usec >= page.init_timestamp_usec)
        val resource = page.resources.single()
        assertEquals("$url/app.js", resource.name)
        // Times are scaled by 1000: 12.5 ms gives 12_500, 30.25 gives 30_250, and the paint at
        // 80.5 gives 80_500.
        assertEquals(12_500, resource.start_time)
        assertEquals(30_250, resource.duration)
        assertEquals(3000, resource.transfer_size)
        assertEquals(80_500, page.paints.single().start_time)
        // Epoch milliseconds also become microseconds: 1700000000000 × 1000 =
        // 1_700_000_000_000_000.
        assertEquals(1_700_000_000_000_000L, page.timing.navigation_start_timestamp_usec)
        assertEquals(1_700_000_000_900_000L, page.timing.load_event_end_timestamp_usec)
    }

    @Test
    fun okHttpCallWithTheMetricsListenerIsWrittenAsNetworkMetrics() {
        // The metrics listener factory is attached to this client, so its calls are measured by
        // the SDK.
        val client = OkHttpClient.Builder().eventListenerFactory(MetricsEventListener.getFactory()).build()
        val url = server.url() + "/config?user_id=9"

        client.newCall(Request.Builder().url(url).build()).execute().use {
            // The server answers /config here with 401, which the metrics must record as an HTTP
            // error.
            assertEquals(401, it.code())
            // Reads the body to its end so the call is fully finished before the metrics are
            // awaited.
            it.body()!!.string()
        }

        val metrics = awaitMessage<NetworkMetrics>("NetworkMetrics") { m ->
            m.network_transaction_metrics.any { it.request.url == url }
        }
        // One call with no redirect gives a single transaction, sent to 127.0.0.1.
        val hop = metrics.network_transaction_metrics.single()
        assertEquals(401, hop.response.status_code)
        assertEquals(NetworkTransactionMetricsResponse.ErrorType.HTTP, hop.response.error_type)
        assertEquals("127.0.0.1", hop.request.ip)
        assertTrue(hop.response_end_timestamp_usec >= hop.request_start_timestamp_usec)
        assertTrue(metrics.request_end_timestamp_usec >= metrics.request_start_timestamp_usec)
    }

    @Test
    fun logIsUploadedOnBackgroundAndOnForeground() {
        val button = clickableButton("Upload#4")
        button.performClick()
        val first = awaitRecord("ClientActionEvent") { true }

        // flushLogs uploads the log and writes a BACKGROUND app state event.
        api.flushLogs()

        Device.until { collector.received().any { it.common_property.uuid == first.common_property.uuid } }
        // Once the collector holds the record, it must be gone from the log files.
        Device.until { logged().none { it.common_property.uuid == first.common_property.uuid } } // deleted once taken
        awaitMessage<ClientAppStateEvent>("ClientAppStateEvent") { it.event_type == ClientAppStateEvent.EventType.BACKGROUND }

        button.performClick()
        // The second click must have a different uuid, so the check below cannot be met by the
        // first one.
        val second = awaitRecord("ClientActionEvent") { it.common_property.uuid != first.common_property.uuid }
        api.uploadLogs()

        // the foreground upload comes 5 s later
        Device.until {
            // Each poll moves the main looper on by one second, so the upload the SDK delays by 5
            // s runs within a few polls.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            collector.received().any { it.common_property.uuid == second.common_property.uuid }
        }
        awaitMessage<ClientAppStateEvent>("ClientAppStateEvent") { it.event_type == ClientAppStateEvent.EventType.ACTIVE }
    }

    @Test
    fun failedUploadKeepsTheLogForTheNextOne() {
        val button = clickableButton("Offline#5")
        button.performClick()
        val click = awaitRecord("ClientActionEvent") { true }
        // Taken before the server stops, so only metrics of the upload that fails afterwards are
        // matched.
        val failedAt = TimeUnitMicros.now()
        server.stop()

        api.flushLogs()

        // the SDK's own client records the failed upload
        awaitMessage<NetworkMetrics>("NetworkMetrics") { m ->
            m.request_start_timestamp_usec >= failedAt && m.network_transaction_metrics.any {
                // The SDK's own upload to /upload must show a NETWORK error, because nothing
                // listens any more.
                it.request.url.endsWith("/upload") &&
                    it.response.error_type == NetworkTransactionMetricsResponse.ErrorType.NETWORK
            }
        }
        // The failed upload leaves the click in the log files.
        assertTrue(logged().any { it.common_property.uuid == click.common_property.uuid })
        // A new server; collector reads it through its getter, and a second flush delivers the
        // kept click.
        server = BackendServer.start()
        api.flushLogs()
        Device.until { collector.received().any { it.common_property.uuid == click.common_property.uuid } }
    }

    /**
     * A fresh, fully set-up Activity on each call.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A button on a fresh page that reports its clicks as the app's click listeners do. */
    private fun clickableButton(pageId: String): Button {
        val activity = activity()
        val button = Button(activity).apply {
            id = android.R.id.button1
            setOnClickListener { ViewEventTracker.reportViewClick(it) }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(button) })
        // Resumes the page with the current time, so clicks on the button are written under
        // pageId.
        ActivityEventDispatcher.notifyActivityResumed(activity, TimeUnitMicros.now(), pageId)
        return button
    }

    /** The records still in the SDK's log files. */
    private fun logged(): List<Thanos> = (ThanosNative.fetchLogFile() ?: emptyArray()).flatMap {
        // A file that fails to read or decode counts as holding no records.
        runCatching { ThanosCollector.decodeRecords(File(it).readBytes()) }.getOrDefault(emptyList())
    }

    /** A record of this message found in the log files or already uploaded to the collector. */
    private fun awaitRecord(name: String, match: (Thanos) -> Boolean): Thanos {
        var found: Thanos? = null
        // Polls until a record with this message name passes match in either source.
        Device.until {
            found = (logged() + collector.received()).firstOrNull { it.message_name == name && match(it) }
            found != null
        }
        return found!!
    }

    private inline fun <reified T : Any> awaitMessage(name: String, crossinline match: (T) -> Boolean): T {
        val adapter = ProtoAdapter.get(T::class.java)
        // Decodes each candidate's bytes to run match on the typed message, then decodes the found
        // record once more to return it.
        val record = awaitRecord(name) { match(adapter.decode(it.message_bytes)) }
        return adapter.decode(record.message_bytes)
    }

    private object TimeUnitMicros {
        /**
         * Milliseconds times 1000, the same microsecond unit as the event timestamps.
         */
        fun now() = System.currentTimeMillis() * 1000
    }
}
