/*
 * Handles only QQMalformedResponseException: invoke passes a message with the unrecognized
 * response to the callback, then rethrows the same exception, so invoke never returns normally.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQMalformedResponseException

class QqMalformedResponseHandler3(private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit): PartialFunction<Any?, Maybe<Any?>> {

    override fun isDefinedAt(value: Any?): Boolean {
        return value is QQMalformedResponseException
    }

    override fun invoke(value: Any?): Maybe<Any?> {
        val e = value as QQMalformedResponseException
        callback("qq returned unrecognizable response: ${e.resp}")
        throw e
    }

}
