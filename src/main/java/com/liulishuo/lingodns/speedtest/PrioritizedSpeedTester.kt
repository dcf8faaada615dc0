/*
 * Tries providers from highest priority down and returns the first non-negative measurement, or -1
 * if none succeeds.
 */
package com.liulishuo.lingodns.speedtest

class PrioritizedSpeedTester(private val speedTestProviders: List<SpeedTestProvider>): SpeedTestRanker {
    override fun measure(ip: String): Int {
        // Sorting is stable, so providers with equal priority keep their list order.
        val prioritizedProviders = speedTestProviders.sortedWith(PriorityComparator())
        for(provider in prioritizedProviders) {
            val rtt = provider.measure(ip)
            if (rtt >= 0) {
                return rtt
            }
        }
        return -1
    }

}
