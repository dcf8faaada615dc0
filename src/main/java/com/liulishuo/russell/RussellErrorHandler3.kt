/*
 * Reports a RussellException's code and msg as one message to the callback, then rethrows it;
 * invoke assumes isDefinedAt was checked, otherwise the cast fails.
 */
package com.liulishuo.russell

import com.liulishuo.russell.network.RussellException

class RussellErrorHandler3(
    private val holder: ProcessorHolder2<*, *>,
    private val callback: (String) -> Unit
) : PartialFunction<Throwable, Unit> {

  override fun invoke(t: Throwable) {
    t as RussellException

    "russell error ${t.code}: ${t.msg}"
        .let { callback(it) }
        .also { throw t }
  }

  override fun isDefinedAt(t: Throwable) = t is RussellException
}
