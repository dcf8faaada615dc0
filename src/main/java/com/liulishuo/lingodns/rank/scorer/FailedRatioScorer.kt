package com.liulishuo.lingodns.rank.scorer

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.rank.RankScorer

/**
 * Failed Ratio scorer
 *
 * failedRatio = (maxFailed - failed) / maxFailed
 */
class FailedRatioScorer: RankScorer {

    override fun scoreRecords(dnsRecords: List<DnsRecord>): List<Float> {
        val ipSize = dnsRecords.size
        val scores = MutableList(ipSize) { 0F }
        // Empty input returns early so the first record is never indexed.
        if (dnsRecords.isEmpty()) {
            return scores
        }
        // Scores are relative to the most-failed record: failures 0, 2, 4 give 1, 0.5, 0.
        var maxFailed = dnsRecords[0].failedCount
        for (record in dnsRecords) {
            if (maxFailed < record.failedCount) {
                maxFailed = record.failedCount
            }
        }
        for (recordIndex in dnsRecords.indices) {
            // No failures at all: every record has the best ratio (0 / 0 would be NaN).
            val scoreByIndex = if (maxFailed == 0) 1F
            else (maxFailed - dnsRecords[recordIndex].failedCount).toFloat() / maxFailed
            scores[recordIndex] = scoreByIndex
        }
        return scores
    }

}
