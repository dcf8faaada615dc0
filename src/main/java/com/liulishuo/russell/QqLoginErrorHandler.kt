/*
 * Handles only QQLoginError: passes a message with the UI error code and message to errorCallback,
 * each shown as null when uiError is absent, then rethrows the same error.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQLoginError

internal class QqLoginErrorHandler(private val processorHolder: ProcessorHolder2<*, *>,
                                   private val errorCallback: (String) -> Unit) : PartialFunction<Throwable, Nothing> {
    override fun isDefinedAt(x: Throwable): Boolean {
        return x is QQLoginError
    }

    override fun invoke(source: Throwable): Nothing {
        val cause = source as QQLoginError
        val message = "qq login error ${cause.uiError?.errorCode}: ${cause.uiError?.errorMessage}"
        errorCallback(message)
        throw cause
    }
}
