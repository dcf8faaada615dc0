/*
 * Scores each record by how much faster it answered than the slowest record, as (maxRtt - rtt) /
 * maxRtt. The slowest record scores 0 and faster ones approach 1. A negative rtt always scores 0.
 * For example, rtts 20, 80 and -1 give maxRtt 80 and scores 0.75, 0 and 0.
 */
package com.liulishuo.lingodns.rank.scorer

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.rank.RankScorer

/**
 * Rtt ratio scorer
 *
 * rttRatio = (1 - rtt / maxRtt), records with a negative rtt score 0
 */
class RttRatioScorer : RankScorer {

    override fun scoreRecords(dnsRecords: List<DnsRecord>): List<Float> {
        val ipSize = dnsRecords.size
        val scores = MutableList(ipSize) { 0F }
        if (dnsRecords.isEmpty()) {
            return scores
        }
        // A negative rtt only becomes the maximum when every rtt is negative, and then every
        // record scores 0 at the first branch anyway.
        var maxRtt = dnsRecords[0].rtt
        for (record in dnsRecords) {
            if (maxRtt < record.rtt) {
                maxRtt = record.rtt
            }
        }
        for (recordIndex in dnsRecords.indices) {
            val recordScore =
                if (dnsRecords[recordIndex].rtt < 0) {
                    0F
                } else if (maxRtt == 0) {
                    // Every live record answered in 0 ms (0 / 0 would be NaN).
                    1F
                } else {
                    (maxRtt - dnsRecords[recordIndex].rtt).toFloat() / maxRtt
                }
            scores[recordIndex] = recordScore
        }
        return scores
    }
}
