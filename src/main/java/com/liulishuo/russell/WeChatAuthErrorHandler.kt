/*
 * Handles only WXAuthException: invoke reports the code and msg through the callback, then
 * rethrows the exception, so invoke never returns normally.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WXAuthException

class WeChatAuthErrorHandler(val holder: ProcessorHolder2<*, *>, val callback: (String) -> Unit) : PartialFunction<Any?, Maybe<Any?>> {

    override fun invoke(value: Any?): Maybe<Any?> {
        val e = value as WXAuthException
        callback("wechat auth error ${e.code}: ${e.msg}")
        throw e
    }

    override fun isDefinedAt(value: Any?): Boolean {
        return value is WXAuthException
    }

}
