/*
 * Scores each record's success count as a share of the largest success count, so the most
 * successful record scores 1. For example, counts 3, 6 and 0 give 0.5, 1 and 0. An empty list
 * returns an empty list.
 */
package com.liulishuo.lingodns.rank.scorer

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.rank.RankScorer

/**
 * Lookup Success ratio scorer
 *
 * successShare = successTimes / maxSuccessTimes
 *
 */
class SuccessShareScorer : RankScorer {

    override fun scoreRecords(dnsRecords: List<DnsRecord>): List<Float> {
        val ipSize = dnsRecords.size
        val scores = MutableList(ipSize) { 0F }
        if (dnsRecords.isEmpty()) {
            return scores
        }
        var max = dnsRecords[0].successCount
        for (record in dnsRecords) {
            if (max < record.successCount) {
                max = record.successCount
            }
        }
        for (recordIndex in dnsRecords.indices) {
            // No successes at all: every share is 0 (0 / 0 would be NaN).
            val scoreByIndex = if (max == 0) 0F else dnsRecords[recordIndex].successCount.toFloat() / max
            scores[recordIndex] = scoreByIndex
        }
        return scores
    }
}
