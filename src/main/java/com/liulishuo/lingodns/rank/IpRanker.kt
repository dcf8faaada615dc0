package com.liulishuo.lingodns.rank

import com.liulishuo.lingodns.DnsRecord

/**
 * Turns DNS records into their IPs, highest ranked first.
 */
interface IpRanker {

    /**
     * @params dnsRecords A collections of dns record.
     * @return A list sorted by rank scores gathered from multiple rank providers.
     */
    fun rankIps(dnsRecords: List<DnsRecord>): List<String>
}
