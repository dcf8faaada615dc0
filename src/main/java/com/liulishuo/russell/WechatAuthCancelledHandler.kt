/*
 * Matches only WXAuthCancelledException; invoke logs the exception's msg at error level under
 * errorChannel's tag, then rethrows it, so a cancellation still surfaces as a failure.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.wechat.WXAuthCancelledException

class WechatAuthCancelledHandler(
  private val processor: ProcessorHolder2<*, *>,
  private val errorChannel: RetryableBuilder<*, *>,
  private val cancellable: Boolean,
): PartialFunction<Any, Nothing> {

  override fun isDefinedAt(x: Any) = x is WXAuthCancelledException

  override fun invoke(x: Any): Nothing {
    val e = x as WXAuthCancelledException
    Log.e(errorChannel.tag, "wechat auth cancelled: ${e.msg}")
    throw e
  }
}
