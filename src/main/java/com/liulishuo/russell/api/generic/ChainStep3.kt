package com.liulishuo.russell.api.generic

import android.content.Context

/**
 * Adds a fourth step, taking D, after the three of ChainStep2.
 */
interface ChainStep3<A, B, C, D> : ChainStep2<A, B, C> {
  fun step4(input: D, android: Context)
}
