/*
 * A partial error handler that matches only WechatNotInstalledException, reports a fixed
 * not-installed message through onError and then rethrows the same exception.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WechatNotInstalledException

internal class WechatNotInstalledHandler(
  private val holder: ProcessorHolder2<*, *>,
  private val onError: (message: String) -> Unit
) : PartialFunction<Throwable, Nothing> {

  override fun invoke(throwable: Throwable): Nothing {
    // Holds only when isDefinedAt has already accepted this throwable.
    with(throwable as WechatNotInstalledException) {
      onError("wechat is not installed on your device.")
      throw this
    }
  }

  override fun isDefinedAt(throwable: Throwable): Boolean =
      throwable is WechatNotInstalledException
}
