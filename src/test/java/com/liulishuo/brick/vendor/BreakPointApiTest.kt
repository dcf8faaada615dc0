/*
 * Tests the resumable download of BreakPointApiImp against a local backend that serves a seeded
 * random file and records each request's Range header. One test stops a download partway and
 * resumes it with a new instance on the same path. It then checks that a finished file is left
 * alone, and that a server ignoring ranges makes the part get replaced. The other test checks a
 * full download over an old file, and a 404 reported to the error listener.
 */
package com.liulishuo.brick.vendor

import backend.BackendServer
import backend.FileHost
import com.sun.net.httpserver.HttpServer
import com.liulishuo.share.Device
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class BreakPointApiTest {

    private lateinit var server: BackendServer
    private lateinit var files: FileHost
    // 1000 chunks of 1 KB: progress (0..1000) moves by at most 1 per read, so every tenth step is reported
    private val data = Random(7).nextBytes(1000 * 1024)
    private val target get() = File(RuntimeEnvironment.getApplication().cacheDir, "update/kion.apk")

    @Before
    fun setUp() {
        server = BackendServer.start()
        files = server.part(FileHost::class.java)
    }

    @After
    fun tearDown() = server.stop()

    private fun CountDownLatch.awaitOk() = assertTrue(await(10, TimeUnit.SECONDS))

    @Test
    fun prepareDownloadsWithProgressStopsAndResumesWithARangeRequest() {
        val api = BreakPointApiImp(1, files.put("kion.apk", data), target.path)
        val stopped = CountDownLatch(1)
        api.setDownloadTimeout(1)
        api.setOnPrepareListener { stopped.countDown() }
        // Progress runs 0..1000, so stopping at 300 leaves roughly the first 30% of the file on
        // disk.
        api.setOnProgressListener { _, p -> if (p >= 300) api.stopDownload() }
        api.prepare()
        stopped.awaitOk()
        // Waits until the file's length matches the count the api reports, so partial is read only
        // once the two agree.
        Device.until { target.length() == api.downloadedSize }
        val partial = target.length()
        assertTrue(partial in 1 until data.size)
        assertEquals(BreakPointApi.STATE.STOPED, api.state)

        // resumed later (e.g. a retry) by a new download of the same file
        val resumed = BreakPointApiImp(2, api.url, target.path)
        val progress = CopyOnWriteArrayList<Int>()
        val done = CountDownLatch(1)
        resumed.setOnProgressListener { _, p -> progress.add(p) }
        resumed.setOnStopListener { done.countDown() }
        resumed.prepare()
        done.awaitOk()
        assertArrayEquals(data, target.readBytes())
        // The first request carried no Range header, and the resume asks for the rest from partial
        // on; with partial 307200 that is bytes=307200-.
        assertEquals(listOf("", "bytes=$partial-"), files.ranges())
        // The resume reports progress from where the part ended: 307200 of 1024000 bytes is 300
        // thousandths, so the first value must lie in 300..320.
        assertTrue(progress.first() - partial * 1000 / data.size in 0..20)
        assertEquals(progress.sorted(), progress)
        assertEquals(1000, progress.last())

        // a file already complete is answered 416 and counts as done, untouched
        val again = BreakPointApiImp(3, api.url, target.path)
        val doneAgain = CountDownLatch(1)
        again.setOnStopListener { doneAgain.countDown() }
        again.prepare()
        doneAgain.awaitOk()
        assertEquals(BreakPointApi.STATE.COMPLETED, again.state)
        assertArrayEquals(data, target.readBytes())

        // a server that ignores the range answers 200 with the whole file, which replaces the part
        target.writeBytes(data.copyOf(partial.toInt()))
        // A bare JDK server on a free port that answers every path with 200 and the whole body,
        // whatever Range is asked for.
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, data.size.toLong()); it.responseBody.use { out -> out.write(data) } }
            start()
        }
        val whole = BreakPointApiImp(6, "http://127.0.0.1:${plain.address.port}/kion.apk", target.path)
        val wholeProgress = CopyOnWriteArrayList<Int>()
        val doneWhole = CountDownLatch(1)
        whole.setOnProgressListener { _, p -> wholeProgress.add(p) }
        whole.setOnStopListener { doneWhole.countDown() }
        whole.prepare()
        doneWhole.awaitOk()
        plain.stop(0)
        assertArrayEquals(data, target.readBytes())
        // A first value of 10 rather than about 300 shows the count started over from zero, since
        // only every tenth step is reported.
        assertEquals(10, wholeProgress.first())
    }

    @Test
    fun downloadFetchesTheWholeFileAndABadUrlReportsTheError() {
        // Puts a 10-byte file at the target first; download() must leave exactly the served bytes,
        // not these plus them.
        target.parentFile!!.mkdirs()
        target.writeBytes(ByteArray(10))
        val api = BreakPointApiImp(4, files.put("kion.apk", data), target.path)
        val done = CountDownLatch(1)
        api.setOnStopListener { done.countDown() }
        api.download()
        done.awaitOk()
        assertArrayEquals(data, target.readBytes())
        assertEquals(BreakPointApi.STATE.COMPLETED, api.state)

        // This path was never put on the host, so the server answers 404, which reaches the error
        // listener as a FileDownloadException.
        val bad = BreakPointApiImp(5, server.url() + "/files/missing.apk", File(target.parent, "missing.apk").path)
        val errors = CopyOnWriteArrayList<Exception>()
        bad.setOnErrorListener { _, e -> errors.add(e) }
        bad.prepare()
        Device.until { errors.isNotEmpty() }
        assertEquals(404, (errors[0] as BreakPointApiImp.FileDownloadException).errorCode)
        assertEquals(BreakPointApi.STATE.ERROR, bad.state)
    }
}
