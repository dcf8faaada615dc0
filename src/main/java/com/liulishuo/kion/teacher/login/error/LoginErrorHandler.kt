/*
 * Turns login errors into toasts. Known server codes on a RussellException get dedicated messages,
 * whether the exception is thrown directly or is the root cause of a ProcessorException. Anything
 * else falls back to a message parsed from the exception's cause, or to a generic login-failed
 * message.
 */
package com.liulishuo.kion.teacher.login.error

import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.error.mapping.RetrofitErrorHelper
import com.liulishuo.kion.teacher.utils.ToastUtil
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.findRootCause
import com.liulishuo.russell.network.RussellException
import io.reactivex.functions.Consumer

class LoginErrorHandler {

    open class ErrorToastConsumer : Consumer<Throwable> {

        private fun showKnownError(e: RussellException): Boolean {
            // A non-numeric code counts as unknown, so the error falls through to the fallback
            // toasts.
            val code = e.code.toIntOrNull() ?: return false

            val handled = when (code) {
                1010 -> {
                    ToastUtil.show(R.string.login_verification_code_verify_code_error)
                    true
                }
                1001 -> {
                    ToastUtil.show(R.string.login_verification_code_not_found)
                    true
                }
                1003,1004 -> {
                    ToastUtil.show(R.string.login_register_verify_code_already_sent)
                    true
                }
                1005 -> {
                    ToastUtil.show(R.string.login_register_please_input_correct_phone_number)
                    true
                }
                // 验证码过期 code == 1011
                1011 -> {
                    ToastUtil.show(R.string.login_verification_code_expired)
                    true
                }
                else -> false
            }

            return handled
        }

        /**
         * A recognised code returns early; for example, code 1011 shows only the expired-code
         * toast. When no code matches, the fallback reads ex.cause itself, not the root cause
         * found above.
         */
        override fun accept(ex: Throwable) {
            if (ex is ProcessorException) {
                val e: Throwable? = ex.findRootCause()
                if (e is RussellException) {
                    if (showKnownError(e)) return
                }
            } else if (ex is RussellException) {
                if (showKnownError(ex)) return
            }

            val c = ex.cause
            if (c != null) {
                ToastUtil.showToast(RetrofitErrorHelper.parseError(c).getError())
            } else {
                ToastUtil.show(R.string.login_failed)
            }
        }
    }
}
