/*
 * Thin wrapper over a one-step cancelable API: applyWithContext forwards the auto-fill flag and
 * context to step1, and cancel delegates to the wrapped api.
 */
package com.liulishuo.russell.api.predef

import android.content.Context

import com.liulishuo.russell.api.generic.Cancelable
import com.liulishuo.russell.api.generic.StepCancelable

class WeiboBooleanStep(
    val genericApi : StepCancelable<Boolean>
) : Cancelable {

    fun applyWithContext(
        autoFill : Boolean,
        android : Context
    ) {
        genericApi.step1(autoFill, android)
    }

    override fun cancel() {
        genericApi.cancel()
    }
}
