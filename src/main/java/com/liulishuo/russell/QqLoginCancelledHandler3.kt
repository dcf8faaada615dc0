/*
 * Matches only QQLoginCancelledException; invoke reports a fixed cancellation message to onError
 * and then rethrows the exception, so matching never swallows the failure.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQLoginCancelledException

class QqLoginCancelledHandler3(
  private val processor: ProcessorHolder2<*, *>,
  private val onError: (String) -> Unit,
): PartialFunction<Any, Nothing> {

  override fun isDefinedAt(x: Any) = x is QQLoginCancelledException

  override fun invoke(x: Any): Nothing {
    val e = x as QQLoginCancelledException
    onError("qq login is cancelled")
    throw e
  }
}
