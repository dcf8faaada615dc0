/*
 * Handles the resend button on VerifyCodeActivity. It requests a new code for the stored mobile
 * number, hands success to ResendSmsConsumer and errors to a toast consumer, then tracks and
 * reports the click.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.view.View
import com.liulishuo.kion.teacher.login.error.LoginErrorHandler
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.thanos.user.behavior.ViewEventTracker

class ResendSmsClickListener(val activity: VerifyCodeActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val mobile: String = activity.smsResponse?.mobile ?: ""

        activity.requestSmsCode(mobile).subscribe(ResendSmsConsumer(this), LoginErrorHandler.ErrorToastConsumer())

        activity.trackAction(UmsAction.CLICK_RESEND_SMS_CODE)

        ViewEventTracker.reportViewClick(view)
    }
}
