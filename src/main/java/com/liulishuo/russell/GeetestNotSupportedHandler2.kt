/*
 * Handles a GeetestNotSupportedException during a flow: it matches only that exception type, logs
 * an error under the retryable's tag, then rethrows the same exception unchanged.
 */
package com.liulishuo.russell

import android.util.Log

class GeetestNotSupportedHandler2(private val holder: ProcessorHolder2<*, *>, private val retryable: RetryableBuilder<*, *>, private val signUp: Boolean) :
  PartialFunction<Any, Unit> {
  override fun isDefinedAt(x: Any): Boolean {
    return x is GeetestNotSupportedException
  }

  override fun invoke(t: Any) {
    val e = t as GeetestNotSupportedException
    Log.e(retryable.tag, "geetest is not enabled on your device, please use SmsWithGeetest instead")
    throw e
  }
}
