/*
 * Passes a fixed message to the callback when Weibo is not initialized, then rethrows the
 * WeiboNotInitializedException so callers still see the error.
 */
package com.liulishuo.russell

import com.liulishuo.russell.weibo.WeiboNotInitializedException

class WeiboNotInitializedHandler2(
    private val holder: ProcessorHolder2<*, *>,
    private val callback: (String) -> Unit
) : PartialFunction<Throwable, Unit> {

  override fun invoke(t: Throwable) {
    t as WeiboNotInitializedException

    "weibo is not initialized"
        .let { callback(it) }
        .also { throw t }
  }

  override fun isDefinedAt(t: Throwable) = t is WeiboNotInitializedException
}
