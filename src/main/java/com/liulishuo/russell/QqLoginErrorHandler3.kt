/*
 * Handles only QQLoginError: invoke reports the error code and message through the callback, then
 * rethrows the same error, so invoke never returns a value.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQLoginError

class QqLoginErrorHandler3(private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit): PartialFunction<Any?, Maybe<Any?>> {

    override fun isDefinedAt(value: Any?): Boolean {
        return value is QQLoginError
    }

    override fun invoke(value: Any?): Maybe<Any?> {
        // Callers must check isDefinedAt first, or this cast throws ClassCastException.
        val e = value as QQLoginError
        callback("qq login error ${e.uiError?.errorCode}: ${e.uiError?.errorMessage}")
        throw e
    }

}
