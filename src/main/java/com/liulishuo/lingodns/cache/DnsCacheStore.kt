/*
 * Contract for storing resolved results by domain and sp, including replacing a result's record
 * list.
 */
package com.liulishuo.lingodns.cache

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.DnsResult

interface DnsCacheStore {

    fun cacheResult(dnsResult: DnsResult)

    fun updateRecords(dnsResult: DnsResult, newDnsRecords: List<DnsRecord>)

    fun get(domain: String, sp: String): DnsResult?

    fun listByProvider(sp: String): List<DnsResult>
}
