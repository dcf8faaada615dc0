/*
 * Handles only TencentApiIsNotReadyException: invoke sends a fixed not-ready message to the
 * callback and rethrows the exception, so the failure is reported but not swallowed.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.TencentApiIsNotReadyException

class TencentNotReadyHandler3(private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit): PartialFunction<Any?, Maybe<Any?>> {

    override fun isDefinedAt(value: Any?): Boolean {
        return value is TencentApiIsNotReadyException
    }

    override fun invoke(value: Any?): Maybe<Any?> {
        val e = value as TencentApiIsNotReadyException
        callback("tencent api is not ready")
        throw e
    }

}
