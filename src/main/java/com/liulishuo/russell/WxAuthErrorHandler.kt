/*
 * Logs a WXAuthException's code and msg at error level under the builder's tag, then rethrows it;
 * a non-matching throwable passed to invoke fails the cast.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.wechat.WXAuthException

class WxAuthErrorHandler(
    private val holder: ProcessorHolder2<*, *>,
    private val builder: RetryableBuilder<*, *>,
    private val enabled: Boolean
) : PartialFunction<Throwable, Unit> {

  override fun invoke(t: Throwable) {
    t as WXAuthException

    "wechat auth error ${t.code}: ${t.msg}"
        .let { Log.e(builder.tag, it) }
        .also { throw t }
  }

  override fun isDefinedAt(t: Throwable) = t is WXAuthException
}
