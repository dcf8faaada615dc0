package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.russell.RespondSMSWithoutCode
import io.reactivex.functions.Consumer

class ResendSmsConsumer(private val listener: ResendSmsClickListener) : Consumer<RespondSMSWithoutCode> {
    /**
     * A successful resend restarts the retry countdown on the verify screen.
     */
    override fun accept(it: RespondSMSWithoutCode) {
        listener.activity.startCountdown()
    }
}
