/*
 * Plain JUnit tests of the DNS library's parts: the resolver's choice of provider, the cache's
 * merge of records, IP ranking and the socket ping. Provider is a fake DnsProvider that has a
 * fixed score and answer and counts its queries. spid is a fixed SpidProvider whose init does
 * nothing.
 */
package com.liulishuo.lingodns

import com.liulishuo.lingodns.cache.DnsCache
import com.liulishuo.lingodns.network.SpidProvider
import com.liulishuo.lingodns.ping.SocketPingSpeedTest
import com.liulishuo.lingodns.provider.DnsProvider
import com.liulishuo.lingodns.provider.DnsQueryResult
import com.liulishuo.lingodns.provider.DnsResolver
import com.liulishuo.lingodns.rank.RankAggregator
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class LingoDnsTest {

    private class Provider(val score: Int, val answer: DnsQueryResult?) : DnsProvider {
        var asked = 0
        override fun getScore(domain: String) = score
        /**
         * also increments asked after the answer is taken, even when the answer is null, so a
         * provider that was asked and gave nothing still counts.
         */
        override fun query(domain: String): DnsQueryResult? = answer.also { asked++ }
    }

    private val spid = object : SpidProvider {
        override val spid = "46001"
        override fun init(context: Context) {}
    }

    @Test
    fun lookupAsksTheBestScoredProviderFirstAndBuildsTheResult() {
        val low = Provider(1, DnsQueryResult(60, listOf("10.0.0.9")))
        val silent = Provider(9, null)
        val high = Provider(5, DnsQueryResult(300, listOf("1.2.3.4", "5.6.7.8")))

        // The scores are 1, 9 and 5. silent (9) is asked first and returns null, then high (5)
        // answers and its TTL and IPs build the result. low (1) is never asked.
        val result = DnsResolver(listOf(low, silent, high)).lookup("api.example.com", spid)!!

        assertEquals(1, silent.asked)
        assertEquals(0, low.asked)
        assertEquals("api.example.com", result.domain)
        assertEquals("46001", result.sp)
        assertEquals(300L, result.ttl)
        assertEquals(listOf("1.2.3.4", "5.6.7.8"), result.dnsRecords.map { it.ip })
        // With only a provider that answers null, lookup yields null.
        assertNull(DnsResolver(listOf(silent)).lookup("api.example.com", spid))
    }

    @Test
    fun cacheCarriesRttAndCountsOverToTheIpsThatComeAgain() {
        val cache = DnsCache()
        cache.cacheResult(DnsResult("a.com", "46001", listOf(DnsRecord("1.1.1.1", 30, 3, 1), DnsRecord("2.2.2.2", 50, 1, 0)), 60, 0))
        cache.cacheResult(DnsResult("a.com", "46001", listOf(DnsRecord("1.1.1.1", -1, 1, 0), DnsRecord("3.3.3.3")), 60, 1))

        val records = cache.get("a.com", "46001")!!.dnsRecords
        assertEquals(DnsRecord("1.1.1.1", 30, 4, 1), records[0])
        assertEquals(DnsRecord("3.3.3.3"), records[1])
        // Results are keyed by both domain and sp, so the same domain under another sp misses.
        assertNull(cache.get("a.com", "46002"))
        // The second cacheResult for a.com replaced the first rather than adding to it, so the sp
        // lists one result.
        assertEquals(1, cache.listByProvider("46001").size)
    }

    @Test
    fun rankingPutsTheFastestFirstWhenNothingHasFailedYet() {
        val ranked = RankAggregator().rankIps(
            listOf(DnsRecord("slow", 200), DnsRecord("dead", -1), DnsRecord("fast", 20))
        )
        // With no successes or failures recorded, the lower rtt ranks first, and -1, the value a
        // failed ping gives, ranks last.
        assertEquals(listOf("fast", "slow", "dead"), ranked)
    }

    @Test
    fun rankingWeighsSuccessesAndFailures() {
        val ranked = RankAggregator().rankIps(
            listOf(DnsRecord("failing", 100, 0, 5), DnsRecord("reliable", 100, 8, 0))
        )
        // Both have rtt 100, so the counts decide: 8 successes and no failures rank above none and
        // 5.
        assertEquals(listOf("reliable", "failing"), ranked)
    }

    @Test
    fun socketPingMeasuresAnOpenPortAndFailsOnAClosedOne() {
        // Binds a free port and closes it at once, so nothing is listening there when it is
        // measured later.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { server ->
            assertTrue(SocketPingSpeedTest(server.localPort).measure("127.0.0.1") >= 0)
        }
        assertEquals(-1, SocketPingSpeedTest(closedPort).measure("127.0.0.1"))
    }
}
