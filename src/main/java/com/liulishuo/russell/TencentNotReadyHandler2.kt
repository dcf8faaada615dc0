/*
 * Reports that the Tencent API is not ready to the callback, then rethrows the same
 * TencentApiIsNotReadyException so the failure still propagates.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.TencentApiIsNotReadyException

class TencentNotReadyHandler2(
    private val holder: ProcessorHolder2<*, *>,
    private val callback: (String) -> Unit
) : PartialFunction<Throwable, Unit> {

  override fun invoke(t: Throwable) {
    t as TencentApiIsNotReadyException

    "tencent api is not ready"
        .let { callback(it) }
        .also { throw t }
  }

  override fun isDefinedAt(t: Throwable) = t is TencentApiIsNotReadyException
}
