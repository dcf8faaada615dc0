/*
 * Matches only QQMalformedResponseException. invoke passes errorCallback a message that embeds the
 * exception's resp value, then rethrows the same exception, so handling reports it but never
 * recovers.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQMalformedResponseException

class QqMalformedResponseHandler(
    val processorHolder: ProcessorHolder2<*, *>,
    val errorCallback: (String) -> Unit
) : PartialFunction<Any, Unit> {
  override fun isDefinedAt(input: Any) = input is QQMalformedResponseException
  override fun invoke(input: Any) {
    input as QQMalformedResponseException
    errorCallback("qq returned unrecognizable response: ${input.resp}")
    throw input
  }
}
