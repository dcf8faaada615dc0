/*
 * Countdown that drives VerifyCodeActivity's retry button. Each tick shows the seconds remaining,
 * and finishing re-enables the button with its retry label.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.os.CountDownTimer
import com.liulishuo.kion.teacher.R

class RetryCountDownTimer(private val activity: VerifyCodeActivity,
                          millisInFuture: Long,
                          countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onFinish() {
        activity.mRetryBtn.isEnabled = true
        activity.mRetryBtn.setText(R.string.login_verification_code_retry)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 59,400 ms remaining shows as 59.
        activity.mRetryBtn.text = activity.getString(R.string.login_verification_code_resend_after_seconds,
                                                     millisUntilFinished / 1000)
    }
}
