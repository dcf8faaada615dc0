/*
 * Ranks IPs by combining weighted scorers. Each scorer returns one score per record in input
 * order, and that score is multiplied by the scorer's weight and summed per record. For example,
 * with the defaults, scores of 1, 0.5 and 1 total 40 + 5 + 10 = 55. Records are then sorted by
 * total, highest first.
 */
package com.liulishuo.lingodns.rank

import com.liulishuo.lingodns.DnsRecord
import com.liulishuo.lingodns.rank.scorer.FailedRatioScorer
import com.liulishuo.lingodns.rank.scorer.RttRatioScorer
import com.liulishuo.lingodns.rank.scorer.SuccessShareScorer

class RankAggregator(
    private val rankProviderPairs: List<RankProviderPair> = listOf(
        RankProviderPair(RttRatioScorer(), weight = 40),
        RankProviderPair(SuccessShareScorer(), weight = 10),
        RankProviderPair(FailedRatioScorer(), weight = 10),
    ),
) : IpRanker {

    override fun rankIps(dnsRecords: List<DnsRecord>): List<String> {
        val ipSize = dnsRecords.size
        val scores = MutableList(ipSize) { 0F }
        for (providerPair in rankProviderPairs) {
            val providerScores = providerPair.rankProvider.scoreRecords(dnsRecords)
            for (providerScoreIndex in scores.indices) {
                // Relies on each scorer returning at least as many scores as there are records,
                // aligned by index.
                scores[providerScoreIndex] += providerScores[providerScoreIndex] * providerPair.weight
            }
        }
        // `sortedWith` is stable, so records with equal totals keep their input order.
        return (scores zip dnsRecords)
            .sortedWith(ScorePairComparator())
            .map { it.second.ip}
    }
}
