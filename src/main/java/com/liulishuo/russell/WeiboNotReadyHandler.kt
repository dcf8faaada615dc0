/*
 * Partial handler that logs a WeiboNotInitializedException and rethrows it unchanged.
 */
package com.liulishuo.russell

import com.liulishuo.russell.weibo.WeiboNotInitializedException

internal class WeiboNotReadyHandler(
  private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit
) : PartialFunction<Throwable, String> {
  /**
   * It must be called only after isDefinedAt returns true, or the cast throws.
   */
  override fun invoke(value: Throwable): String {
    val x = value as WeiboNotInitializedException
    callback("weibo is not initialized")
    throw x
  }

  override fun isDefinedAt(value: Throwable): Boolean {
    return value is WeiboNotInitializedException
  }
}
