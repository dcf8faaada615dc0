/*
 * PrioritizedSpeedTester tries higher-priority providers first and treats negative measurements as
 * failure.
 */
package com.liulishuo.lingodns.speedtest

interface SpeedTestProvider {
    fun measure(ip: String): Int

    val priority: Int
}
