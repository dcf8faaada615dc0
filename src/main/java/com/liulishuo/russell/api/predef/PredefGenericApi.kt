/*
 * Wraps a two-step cancelable QQ authorization flow: both login methods run step one with a
 * fragment or activity input, setActive runs step two with a flag, and cancel is passed to the
 * wrapped flow.
 */
package com.liulishuo.russell.api.predef

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.liulishuo.russell.api.generic.BinaryStepCancelable
import com.liulishuo.russell.api.generic.Cancelable
import com.liulishuo.russell.tencentauth.QQAuthorize

class PredefGenericApi(
    val genericApi: BinaryStepCancelable<QQAuthorize.AuthorizeInput, Boolean>
) : Cancelable {
    fun loginFromFragment(fragment: Fragment, isSignUp: Boolean = false, android: Context) {
        genericApi.step1(QQAuthorize.AuthorizeInput.FragmentInput(fragment, isSignUp), android)
    }

    fun loginFromActivity(activity: Activity, isSignUp: Boolean = false) {
        // The activity itself serves as the Context here, so no separate Context argument is
        // needed.
        genericApi.step1(QQAuthorize.AuthorizeInput.ActivityInput(activity, isSignUp), activity)
    }

    fun setActive(isActive: Boolean, android: Context) {
        genericApi.step2(isActive, android)
    }

    override fun cancel() {
        genericApi.cancel()
    }
}
