/*
 * Contract for resolving a domain using the sp from a SpidProvider.
 */
package com.liulishuo.lingodns.provider

import com.liulishuo.lingodns.DnsResult
import com.liulishuo.lingodns.network.SpidProvider

interface DnsLookup {

    fun lookup(domain: String, netWorkMonitor: SpidProvider): DnsResult?
}
