/*
 * Partial handler that matches only QQMalformedResponseException. It logs the unrecognized
 * response under the builder's tag at error level, then rethrows the exception unchanged, so
 * callers still see the failure.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.tencentauth.QQMalformedResponseException

class QqMalformedResponseHandler2(
    private val holder: ProcessorHolder2<*, *>,
    private val builder: RetryableBuilder<*, *>,
    private val fallback: Boolean
) : PartialFunction<Any, Nothing> {
    override fun isDefinedAt(e: Any): Boolean {
        return e is QQMalformedResponseException
    }

    override fun invoke(e: Any): Nothing {
        val ee = e as QQMalformedResponseException
        val msg = "qq returned unrecognizable response: ${ee.resp}"
        Log.e(builder.tag, msg)
        throw ee
    }
}
