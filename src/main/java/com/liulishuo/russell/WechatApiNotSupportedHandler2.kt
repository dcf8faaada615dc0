/*
 * Matches only WechatApiNotSupportedException; invoke passes a fixed unsupported-API message to
 * onError, then rethrows the exception so the error keeps propagating upward.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WechatApiNotSupportedException

class WechatApiNotSupportedHandler2(
  private val processorHolder: ProcessorHolder2<*, *>,
  private val onError: (String) -> Unit): PartialFunction<Any, Nothing> {

  override fun isDefinedAt(x: Any) = x is WechatApiNotSupportedException

  override fun invoke(x: Any): Nothing {
    val e = x as WechatApiNotSupportedException
    onError("wechat api is not supported")
    throw e
  }
}
