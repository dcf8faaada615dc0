package com.liulishuo.thanos

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Button
import android.widget.FrameLayout
import backend.BackendServer
import backend.ThanosCollector
import com.liulishuo.thanos.launch.time.AppLaunchTimeCollector
import com.liulishuo.thanos.user.behavior.ViewEventTracker
import com.liulishuo.thanossdk.ActivityEventDispatcher
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.api.ThanosApiImpl2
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

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ThanosSdkTest {

    private lateinit var server: BackendServer
    private val collector get() = server.part(ThanosCollector::class.java)
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val api get() = ThanosApiHolder.getInstance()

    @Before
    fun setUp() {
        server = BackendServer.start()
        // The SDK is set up once per process, as the application does; later calls find it running.
        (api as? ThanosApiImpl2)?.init(context, "kion-test", "device-1", "secret", null,
            OkHttpClient.Builder(), false, ThanosConfig())
        await { ThanosApiHolder.getCallback()?.isLogFileReady() == true }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun userIdOnWifiIsStoredAndItsConfigFetchedAndKept() {
        collector.setConfig("logFileValidTimeInterval", 1234)
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))

        api.updateUserId(context, 7L)

        await { "7" in collector.configUsers() }
        await { "logFileValidTimeInterval = 1234" in api.getSdkVersion() }
        assertEquals("7", File(context.filesDir, "thanos-info.tmp").readText())
    }

    @Test
    fun coldLaunchTimeIsWrittenWhenTheFirstPageComes() {
        AppLaunchTimeCollector.onColdLaunchStart(1_000_000)
        AppLaunchTimeCollector.onInitializeDone(1_200_000)
        AppLaunchTimeCollector.onActivityCreated(1_500_000)
        // the share activities dispatch this from onCreate
        ActivityEventDispatcher.notifyActivityPaused(activity(), 2_000_000, "Launch#1")

        val launch = awaitMessage<AppLaunchTime>("AppLaunchTime") { it.page_id == "Launch#1" }
        assertEquals(AppLaunchTime.LaunchType.COLD, launch.type)
        assertEquals(200_000L, launch.initialize_duration_usec)
        assertEquals(300_000L, launch.create_duration_usec)
        assertEquals(1_000_000L, launch.cold_launch_duration_usec)
    }

    @Test
    fun pageAppearAndDisappearAreWritten() {
        val activity = activity()
        // the share activities dispatch these from onCreate and onDestroy
        ActivityEventDispatcher.notifyActivityPaused(activity, 3_000_000, "Home#2")
        ActivityEventDispatcher.notifyActivityStarted(activity, 4_000_000, "Home#2")

        val appear = awaitMessage<ClientPageEvent>("ClientPageEvent") { it.appear_timestamp_usec == 3_000_000L }
        assertEquals(ClientPageEvent.PageStatus.APPEAR, appear.status)
        assertEquals("Home#2", appear.page_id)
        val disappear = awaitMessage<ClientPageEvent>("ClientPageEvent") { it.disappear_timestamp_usec == 4_000_000L }
        assertEquals(ClientPageEvent.PageStatus.DISAPPEAR, disappear.status)
        assertEquals("Home#2", disappear.page_id)
    }

    @Test
    fun clickIsWrittenWithItsViewPathOnTheCurrentPage() {
        val button = clickableButton("Login#3")

        button.performClick()

        val click = awaitMessage<ClientActionEvent>("ClientActionEvent") { it.page_id == "Login#3" }
        assertTrue(click.action_view_id, click.action_view_id.startsWith("/MainWindow/"))
        assertTrue(click.action_view_id, click.action_view_id.endsWith("/android.widget.Button[0]#button1"))
    }

    @Test
    fun okHttpCallWithTheMetricsListenerIsWrittenAsNetworkMetrics() {
        val client = OkHttpClient.Builder().eventListenerFactory(MetricsEventListener.getFactory()).build()
        val url = server.url() + "/config?user_id=9"

        client.newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(401, it.code())
            it.body()!!.string()
        }

        val metrics = awaitMessage<NetworkMetrics>("NetworkMetrics") { m ->
            m.network_transaction_metrics.any { it.request.url == url }
        }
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

        api.flushLogs()

        await { collector.received().any { it.common_property.uuid == first.common_property.uuid } }
        // the SDK deletes the uploaded file once the collector's answer is back, which is after it kept the record
        await { logged().none { it.common_property.uuid == first.common_property.uuid } }
        awaitMessage<ClientAppStateEvent>("ClientAppStateEvent") { it.event_type == ClientAppStateEvent.EventType.BACKGROUND }

        button.performClick()
        val second = awaitRecord("ClientActionEvent") { it.common_property.uuid != first.common_property.uuid }
        api.uploadLogs()

        // the foreground upload comes 5 s later
        await {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            collector.received().any { it.common_property.uuid == second.common_property.uuid }
        }
        awaitMessage<ClientAppStateEvent>("ClientAppStateEvent") { it.event_type == ClientAppStateEvent.EventType.ACTIVE }
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** A button on a fresh page that reports its clicks as the app's click listeners do. */
    private fun clickableButton(pageId: String): Button {
        val activity = activity()
        val button = Button(activity).apply {
            id = android.R.id.button1
            setOnClickListener { ViewEventTracker.reportViewClick(it) }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(button) })
        ActivityEventDispatcher.notifyActivityPaused(activity, TimeUnitMicros.now(), pageId)
        return button
    }

    /** The records still in the SDK's log files. */
    private fun logged(): List<Thanos> = (ThanosNative.fetchLogFile() ?: emptyArray()).flatMap {
        runCatching { ThanosCollector.decodeRecords(File(it).readBytes()) }.getOrDefault(emptyList())
    }

    /** A record of this message found in the log files or already uploaded to the collector. */
    private fun awaitRecord(name: String, match: (Thanos) -> Boolean): Thanos {
        var found: Thanos? = null
        await {
            found = (logged() + collector.received()).firstOrNull { it.message_name == name && match(it) }
            found != null
        }
        return found!!
    }

    private inline fun <reified T : Any> awaitMessage(name: String, crossinline match: (T) -> Boolean): T {
        val adapter = ProtoAdapter.get(T::class.java)
        val record = awaitRecord(name) { match(adapter.decode(it.message_bytes)) }
        return adapter.decode(record.message_bytes)
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    private object TimeUnitMicros {
        fun now() = System.currentTimeMillis() * 1000
    }
}
