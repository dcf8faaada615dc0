/*
 * Matches only QQLoginCancelledException. invoke sends a fixed message to errorCallback, then
 * rethrows the same exception, so it reports the cancellation without recovering.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQLoginCancelledException

class QqLoginCancelledHandler(val processorHolder: ProcessorHolder2<*, *>, val errorCallback: (String) -> Unit) : PartialFunction<Any, Unit> {
  override fun isDefinedAt(input: Any) = input is QQLoginCancelledException
  override fun invoke(input: Any) {
    input as QQLoginCancelledException
    errorCallback("qq login is cancelled")
    throw input
  }
}
