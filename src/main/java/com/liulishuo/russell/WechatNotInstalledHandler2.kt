/*
 * Handles WechatNotInstalledException by logging a fixed message at error level under the
 * builder's tag and then rethrowing the same exception, so logging never swallows the failure.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.wechat.WechatNotInstalledException

class WechatNotInstalledHandler2(
    private val holder: ProcessorHolder2<*, *>,
    private val builder: RetryableBuilder<*, *>,
    private val enabled: Boolean
) : PartialFunction<Throwable, Unit> {

  override fun invoke(t: Throwable) {
    t as WechatNotInstalledException

    "wechat is not installed on your device."
        .let {
          Log.e(builder.tag, it)
        }
        .also {
          throw t
        }
  }

  override fun isDefinedAt(t: Throwable) = t is WechatNotInstalledException
}
