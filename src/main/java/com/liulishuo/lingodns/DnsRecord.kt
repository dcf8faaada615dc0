package com.liulishuo.lingodns

/**
 * One IP of a DnsResult with its measured rtt (negative until a speed test succeeds) and the counts
 * of successful and failed uses.
 */
data class DnsRecord(
    val ip: String,
    var rtt: Int = -1,
    var successCount: Int = 0,
    var failedCount: Int = 0
)
