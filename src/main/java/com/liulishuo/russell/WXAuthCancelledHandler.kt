/*
 * A handler defined only for WXAuthCancelledException. It reports a message carrying the
 * exception's msg to errorCallback, then rethrows the same exception, so invoke never returns.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WXAuthCancelledException

class WXAuthCancelledHandler<A, B>(private val processorHolder: ProcessorHolder2<*, *>,
                                private val errorCallback: (String) -> Any?) : PartialFunction<B, B> {
    override fun isDefinedAt(v: B) = v is WXAuthCancelledException

    override fun invoke(v: B): B {
        val e = v as WXAuthCancelledException
        errorCallback("wechat auth cancelled: ${e.msg}")
        throw e
    }
}
