package com.liulishuo.russell.api.generic

import android.content.Context

/**
 * Adds a fourth step, taking D, after the three of TernaryStepCancelable.
 */
interface QuaternaryStepCancelable<A, B, C, D> : TernaryStepCancelable<A, B, C> {
  fun step4(input: D, android: Context)
}
