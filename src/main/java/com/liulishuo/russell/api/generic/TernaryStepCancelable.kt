/*
 * Adds a third step, taking C, after BinaryStepCancelable's two.
 */
package com.liulishuo.russell.api.generic

import android.content.Context

interface TernaryStepCancelable<A, B, C> : BinaryStepCancelable<A, B> {
  fun step3(input: C, android: Context)
}
