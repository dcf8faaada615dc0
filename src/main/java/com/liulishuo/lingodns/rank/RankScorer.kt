package com.liulishuo.lingodns.rank

import com.liulishuo.lingodns.DnsRecord

/**
 * A scorer implementation provides a ranking scheme.
 */
interface RankScorer {

    /**
     * @return The score of each record, in the same order as dnsRecords.
     */
    fun scoreRecords(dnsRecords: List<DnsRecord>): List<Float>

}
