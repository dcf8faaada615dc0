/*
 * PrioritizedSpeedTester returns -1 when no provider measures successfully.
 */
package com.liulishuo.lingodns.speedtest

interface SpeedTestRanker {
    fun measure(ip: String): Int
}
