/*
 * Partial handler that logs a RussellException's code and message, then rethrows it.
 */
package com.liulishuo.russell

import com.liulishuo.russell.network.RussellException

private class RussellErrorHandler(
  private val holder: ProcessorHolder2<*, *>,
  private val callback: (String) -> Unit
) : PartialFunction<Throwable, String> {

  override fun invoke(value: Throwable): String {
    // The cast holds only when isDefinedAt accepted the value first.
    val x = value as RussellException
    callback("russell error ${x.code}: ${x.msg}")
    // The handler never returns a String, because it always rethrows.
    throw x
  }

  override fun isDefinedAt(value: Throwable): Boolean {
    return value is RussellException
  }
}
