/*
 * Matches only WechatApiNotSupportedException. Its invoke passes a fixed message to errorCallback
 * and rethrows the same exception, so reporting does not stop the failure from propagating.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WechatApiNotSupportedException

class WechatApiNotSupportedHandler(
    private val holder: ProcessorHolder2<*, *>,
    private val errorCallback: (String) -> Unit
) : PartialFunction<Any, Nothing> {
    override fun isDefinedAt(e: Any): Boolean {
        return e is WechatApiNotSupportedException
    }

    override fun invoke(e: Any): Nothing {
        val ee = e as WechatApiNotSupportedException
        errorCallback("wechat api is not supported")
        throw ee
    }
}
