/*
 * Raw provider answer: a ttl plus the resolved ip strings.
 */
package com.liulishuo.lingodns.provider

data class DnsQueryResult(val ttl: Long, val ips: List<String>)
