package com.liulishuo.lingodns.provider

import java.util.Comparator

// Orders providers by their score for the domain, highest first
class DnsDomainComparator<T>(private val domain: String) :
    Comparator<T> {
    /**
     * Every T must be a DnsProvider, or the cast throws ClassCastException.
     */
    override fun compare(first: T, second: T): Int {
        return compareValues(
            (second as DnsProvider).getScore(domain),
            (first as DnsProvider).getScore(domain)
        )
    }
}
