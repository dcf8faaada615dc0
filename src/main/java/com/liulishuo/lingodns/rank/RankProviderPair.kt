/*
 * Couples a scorer with the weight RankAggregator multiplies its scores by.
 */
package com.liulishuo.lingodns.rank

data class RankProviderPair(
    val rankProvider: RankScorer,
    val weight: Int,
)
