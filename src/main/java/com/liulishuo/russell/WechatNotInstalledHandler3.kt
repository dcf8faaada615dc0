/*
 * Matches only WechatNotInstalledException; invoke reports a fixed not-installed message to
 * onError, then rethrows the same exception so the caller still receives it.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WechatNotInstalledException

class WechatNotInstalledHandler3(
  private val processor: ProcessorHolder2<*, *>,
  private val onError: (String) -> Unit,
): PartialFunction<Any, Nothing> {

  override fun isDefinedAt(x: Any) = x is WechatNotInstalledException

  override fun invoke(x: Any): Nothing {
    val e = x as WechatNotInstalledException
    onError("wechat is not installed on your device.")
    throw e
  }
}
