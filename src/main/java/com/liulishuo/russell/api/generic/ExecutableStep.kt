/*
 * Adds to the four-step cancelable contract a direct start from input E.
 */
package com.liulishuo.russell.api.generic

import android.content.Context

interface ExecutableStep<A, B, C, D, E> : QuaternaryStepCancelable<A, B, C, D> {
  fun executeFresh(input: E, context: Context)
}
