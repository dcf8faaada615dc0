/*
 * Error consumer that records a failed code entry on VerifyCodeActivity by tracking "0", without
 * inspecting the throwable.
 */
package com.liulishuo.kion.teacher.module.login.activity

import io.reactivex.functions.Consumer

class VerifyFailureConsumer(private val activity: VerifyCodeActivity) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        activity.trackInputSmsCode("0")
    }
}
