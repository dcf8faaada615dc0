/*
 * On a successful SMS-code request, opens VerifyCodeActivity from LoginActivity and passes the
 * response on to it.
 */
package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.russell.RespondSMSWithoutCode
import io.reactivex.functions.Consumer

class NavigateToVerifyConsumer(private val activity: LoginActivity) : Consumer<RespondSMSWithoutCode> {
    override fun accept(it: RespondSMSWithoutCode) {
        VerifyCodeActivity.start(activity, it)
    }
}
