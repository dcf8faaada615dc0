/*
 * Partial handler that logs a TencentApiIsNotReadyException and rethrows it unchanged.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.TencentApiIsNotReadyException

internal class TencentNotReadyHandler(
  private val holder: ProcessorHolder2<*, *>,
  private val callback: (String) -> Unit
) : PartialFunction<Throwable, String> {
  /**
   * It must be called only after isDefinedAt returns true, or the cast throws.
   */
  override fun invoke(value: Throwable): String {
    val x = value as TencentApiIsNotReadyException
    callback("tencent api is not ready")
    throw x
  }

  override fun isDefinedAt(value: Throwable): Boolean {
    return value is TencentApiIsNotReadyException
  }
}
