/*
 * Error consumer that ignores the throwable and only asks LoginActivity to refresh its commit
 * button.
 */
package com.liulishuo.kion.teacher.module.login.activity

import io.reactivex.functions.Consumer

class ShowErrorConsumer(private val activity: LoginActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        activity.updateCommitButton()
    }
}
