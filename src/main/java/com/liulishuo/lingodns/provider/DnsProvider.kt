/*
 * Contract for a DNS source that scores itself per domain and returns ips.
 */
package com.liulishuo.lingodns.provider

interface DnsProvider {

    fun getScore(domain: String): Int

    fun query(domain: String): DnsQueryResult?
}
