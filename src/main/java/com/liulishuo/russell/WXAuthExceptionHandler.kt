/*
 * Matches only WXAuthException. Its invoke reports the exception's code and message through
 * errorCallback, then rethrows the same exception so the failure keeps propagating.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WXAuthException

class WXAuthExceptionHandler(
    private val holder: ProcessorHolder2<*, *>,
    private val errorCallback: (String) -> Unit
) : PartialFunction<Any, Nothing> {
    override fun isDefinedAt(e: Any): Boolean {
        return e is WXAuthException
    }

    override fun invoke(e: Any): Nothing {
        val ee = e as WXAuthException
        errorCallback("wechat auth error ${ee.code}: ${ee.msg}")
        throw ee
    }
}
