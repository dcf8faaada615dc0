/*
 * Error consumer that logs a fixed message about failing to get the verification code and ignores
 * the throwable itself.
 */
package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.kion.teacher.utils.TeacherLog
import io.reactivex.functions.Consumer

object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        TeacherLog.error("PhoneInputActivity获取验证码出错")
    }
}
