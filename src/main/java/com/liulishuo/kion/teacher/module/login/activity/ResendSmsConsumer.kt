package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.russell.RespondSMSWithoutCode
import io.reactivex.functions.Consumer

class ResendSmsConsumer(private val listener: ResendSmsClickListener) : Consumer<RespondSMSWithoutCode> {
    /**
     * A successful resend restarts the retry countdown on the verify screen; the new code belongs to
     * the new response's session.
     */
    override fun accept(it: RespondSMSWithoutCode) {
        listener.activity.smsResponse = it
        listener.activity.startCountdown()
    }
}
