/*
 * Logs a fixed error message under the builder's tag when a WechatApiNotSupportedException occurs,
 * then rethrows it; invoke must only receive exceptions for which isDefinedAt returns true.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.wechat.WechatApiNotSupportedException

class WechatApiUnsupportedHandler(
    private val holder: ProcessorHolder2<*, *>,
    private val builder: RetryableBuilder<*, *>,
    private val enabled: Boolean
) : PartialFunction<Throwable, Unit> {

  override fun invoke(t: Throwable) {
    t as WechatApiNotSupportedException

    "wechat api is not supported"
        .let { Log.e(builder.tag, it) }
        .also { throw t }
  }

  override fun isDefinedAt(t: Throwable) = t is WechatApiNotSupportedException
}
