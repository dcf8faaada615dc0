/*
 * A handler defined only for WXAuthException. It passes a message with the exception's code and
 * msg to errorCallback, then rethrows the same exception instead of returning.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WXAuthException

class WXAuthErrorHandler<A, B>(private val processorHolder: ProcessorHolder2<*, *>,
                            private val errorCallback: (String) -> Any?) : PartialFunction<B, B> {
    override fun isDefinedAt(v: B) = v is WXAuthException

    override fun invoke(v: B): B {
        val e = v as WXAuthException
        errorCallback("wechat auth error ${e.code}: ${e.msg}")
        throw e
    }
}
