/*
 * Handles only QQMalformedResponseException: it passes a message with the raw response to the
 * callback, then rethrows the same exception, so reporting never swallows the failure.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQMalformedResponseException

class QqMalformedHandler(private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit) : PartialFunction<Throwable, Unit> {
  override fun invoke(t: Throwable) {
    t as QQMalformedResponseException

    "qq returned unrecognizable response: ${t.resp}"
        .let {
          callback(it)
        }
        .also {
          throw t
        }
  }

  override fun isDefinedAt(t: Throwable) = t is QQMalformedResponseException
}
