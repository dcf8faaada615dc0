/*
 * Matches only QQLoginCancelledException, reports a fixed cancellation message through the
 * callback, then rethrows the same exception so the caller still sees the failure.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQLoginCancelledException

class QQLoginCancelHandler(private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit) : PartialFunction<Any, Unit> {

  override fun isDefinedAt(x: Any): Boolean {
    return x is QQLoginCancelledException
  }

  override fun invoke(t: Any) {
    val e = t as QQLoginCancelledException
    callback("qq login is cancelled")
    throw e
  }
}
