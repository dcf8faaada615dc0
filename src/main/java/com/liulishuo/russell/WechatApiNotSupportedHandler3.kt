/*
 * A handler defined only for WechatApiNotSupportedException. It sends a fixed not-supported
 * message to errorCallback and then rethrows the exception, so invoke never yields a value.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WechatApiNotSupportedException

class WechatApiNotSupportedHandler3<A, B>(private val processorHolder: ProcessorHolder2<*, *>,
                                       private val errorCallback: (String) -> Any?) : PartialFunction<B, B> {
    override fun isDefinedAt(v: B): Boolean = v is WechatApiNotSupportedException

    override fun invoke(v: B): B {
        val e = v as WechatApiNotSupportedException
        errorCallback("wechat api is not supported")
        throw e
    }
}
