/*
 * Handles only GeeTestException: logs its message under the retryable's tag, then rethrows the
 * same exception, so handling records the failure but never ends it.
 */
package com.liulishuo.russell

import android.util.Log

internal class GeeTestErrorHandler(private val processorHolder: ProcessorHolder2<*, *>,
                                   private val retryable: RetryableBuilder<*, *>,
                                   private val reportErrors: Boolean) : PartialFunction<Throwable, Nothing> {
    override fun isDefinedAt(x: Throwable): Boolean {
        return x is GeeTestException
    }

    override fun invoke(source: Throwable): Nothing {
        val cause = source as GeeTestException
        val error = "geetest exception: ${cause.message}"
        Log.e(retryable.tag, error)
        throw cause
    }
}
