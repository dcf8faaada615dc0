/*
 * Resolves a domain by trying providers from highest to lowest score. The first non-null answer is
 * wrapped as a DnsResult with the current sp and timestamp.
 */
package com.liulishuo.lingodns.provider

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.DnsResult
import com.liulishuo.lingodns.network.SpidProvider

class DnsResolver(private val dnsProviders: List<DnsProvider>) : DnsLookup {

    override fun lookup(domain: String, netWorkMonitor: SpidProvider): DnsResult? {
        var result: DnsResult? = null
        // Sorting on every call picks up score changes; stable sort keeps list order on ties.
        for (provider in dnsProviders.sortedWith(DnsDomainComparator<DnsProvider>(domain))) {
            val spid = netWorkMonitor.spid
            val dnsResult = provider.query(domain)
            if (dnsResult != null) {
                result = DnsResult(
                    domain,
                    spid,
                    dnsResult.ips.map {
                        DnsRecord(it)
                    },
                    dnsResult.ttl,
                    System.currentTimeMillis()
                )
                // Any non-null answer stops the loop, even one with no ips.
                break
            }
        }
        // Null when there are no providers or every one returned null.
        return result
    }
}
