/*
 * Keeps resolved results in memory in two levels of concurrent maps, keyed first by sp and then by
 * domain. cacheResult replaces a domain's entry and carries rtt and counts over from the previous
 * result, while get and listByProvider read entries back.
 */
package com.liulishuo.lingodns.cache

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.DnsResult
import java.util.concurrent.ConcurrentHashMap

class DnsCache : DnsCacheStore {

    private val cache = ConcurrentHashMap<String, ConcurrentHashMap<String, DnsResult>>()

    override fun cacheResult(newDnsResult: DnsResult) {
        // update rtt with old dns record
        val domain = newDnsResult.domain
        val sp = newDnsResult.sp
        val key = sp
        if (cache.containsKey(key)) {
            val spCache = cache[key]
            val domainCache = spCache?.get(domain)
            if (domainCache != null) {
                newDnsResult.dnsRecords.forEach {
                    // Records are matched by ip, so the first old record with that ip wins; counts
                    // are added, so old successCount 3 plus new 2 gives 5.
                    val oldDns = domainCache.dnsRecords.firstOrNull { old -> old.ip == it.ip }
                    if (oldDns != null) {
                        it.rtt = oldDns.rtt
                        it.successCount += oldDns.successCount
                        it.failedCount += oldDns.failedCount
                    }
                }
            }
            // The new result is stored even when the domain had no earlier entry under this sp.
            spCache?.set(domain, newDnsResult)
        } else {
            cache[key] = ConcurrentHashMap<String, DnsResult>().apply { set(domain, newDnsResult) }
        }
    }

    override fun get(domain: String, sp: String): DnsResult? {
        return cache[sp]?.get(domain)
    }

    override fun listByProvider(sp: String): List<DnsResult> {
        // An unknown sp gives an empty list, and the list is a copy of the values at call time.
        return cache[sp]?.values?.toList().orEmpty()
    }

    override fun updateRecords(dnsResult: DnsResult, newDnsRecords: List<DnsRecord>) {
        // Only the given object is changed, so a cached instance is updated through its shared
        // reference without touching the map.
        dnsResult.dnsRecords = newDnsRecords
    }
}
