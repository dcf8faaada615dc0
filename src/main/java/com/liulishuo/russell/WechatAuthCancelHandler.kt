/*
 * Handles only WXAuthCancelledException: passes a message carrying the exception's msg to
 * errorCallback, then rethrows it, so the cancellation still propagates as a failure.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WXAuthCancelledException

internal class WechatAuthCancelHandler(private val processorHolder: ProcessorHolder2<*, *>,
                                       private val errorCallback: (String) -> Unit) : PartialFunction<Throwable, Nothing> {
    override fun isDefinedAt(x: Throwable): Boolean {
        return x is WXAuthCancelledException
    }

    override fun invoke(source: Throwable): Nothing {
        val cause = source as WXAuthCancelledException
        errorCallback("wechat auth cancelled: ${cause.msg}")
        throw cause
    }
}
