/*
 * Acts as a partial function for QQLoginError. It reports the error code and message through
 * errorCallback, then rethrows the same error. invoke casts without checking, so callers must test
 * isDefinedAt first.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQLoginError

class QqLoginErrorHandler4<I:Any, O:Any>(
    private val holder: ProcessorHolder2<*, *>,
    private val errorCallback: (String)->Unit
) : PartialFunction<Any?, O?> {
    override fun invoke(p1: Any?): O? {
        holder.typedProcessor
        val e = p1 as QQLoginError
        errorCallback("qq login error ${e.uiError?.errorCode}: ${e.uiError?.errorMessage}")
        throw e
    }

    override fun isDefinedAt(p0: Any?): Boolean {
        return p0 is QQLoginError
    }
}
