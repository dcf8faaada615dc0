package com.liulishuo.lingodns

/**
 * The answer for a domain on one network (sp), with the time it was looked up.
 */
class DnsResult(
    val domain: String,
    val sp: String,
    var dnsRecords: List<DnsRecord>,
    val ttl: Long,
    val timestamp: Long
)
