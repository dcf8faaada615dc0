/*
 * Thin wrapper over a two-step cancelable API: applyToActivity passes the activity as both
 * arguments of step1, applyWithContext forwards the flag and context to step2, and cancel
 * delegates.
 */
package com.liulishuo.russell.api.predef

import android.app.Activity
import android.content.Context

import com.liulishuo.russell.api.generic.BinaryStepCancelable
import com.liulishuo.russell.api.generic.Cancelable

class WeiboActivityStep(
    val genericApi : BinaryStepCancelable<Activity, Boolean>
) : Cancelable {

    fun applyToActivity(activity: Activity) {
        genericApi.step1(activity, activity)
    }

    fun applyWithContext(
        autoFill : Boolean,
        android : Context
    ) {
        genericApi.step2(autoFill, android)
    }

    override fun cancel() {
        genericApi.cancel()
    }
}
