/*
 * Handles only WXAuthCancelledException: invoke reports the cancellation and its msg through the
 * callback, then rethrows the exception.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WXAuthCancelledException

class WeChatAuthCancelledHandler(val holder: ProcessorHolder2<*, *>, val callback: (String) -> Unit) : PartialFunction<Any?, Maybe<Any?>> {

    override fun invoke(value: Any?): Maybe<Any?> {
        // Precondition: isDefinedAt(value) is true, otherwise this cast throws ClassCastException.
        val e = value as WXAuthCancelledException
        callback("wechat auth cancelled: ${e.msg}")
        throw e
    }

    override fun isDefinedAt(value: Any?): Boolean {
        return value is WXAuthCancelledException
    }

}
