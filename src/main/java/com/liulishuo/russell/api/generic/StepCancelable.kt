/*
 * Cancelable task whose first step takes input A with an Android Context.
 */
package com.liulishuo.russell.api.generic

import android.content.Context

interface StepCancelable<A> : Cancelable {
  fun step1(input: A, context: Context)
}
