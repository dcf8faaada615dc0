/*
 * Adds a second input step, of type B, to a cancelable step.
 */
package com.liulishuo.russell.api.generic

import android.content.Context

interface BinaryStepCancelable<A, B> : StepCancelable<A> {
  fun step2(input: B, context: Context)
}
