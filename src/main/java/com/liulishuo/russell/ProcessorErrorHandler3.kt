/*
 * Handles ProcessorException: logs each descriptor from the flattened chain, then finds the root
 * cause. If the holder's current processor accepts the root cause, it is handed to that processor;
 * otherwise the root cause is only logged. Either way the original ProcessorException is rethrown,
 * so the caller still sees the wrapper.
 */
package com.liulishuo.russell

import android.util.Log

internal class ProcessorErrorHandler3(private val processorHolder: ProcessorHolder2<*, *>,
                                      private val retryable: RetryableBuilder<*, *>,
                                      private val reportErrors: Boolean) : PartialFunction<Throwable, Nothing> {
    override fun isDefinedAt(x: Throwable): Boolean {
        return x is ProcessorException
    }

    override fun invoke(source: Throwable): Nothing {
        val p = processorHolder.processor
        val cause = source as ProcessorException
        // Writes one log line per descriptor, in the order flattenDescriptors returns them.
        cause.flattenDescriptors().forEach {
            val message = "Processor error at $it"
            Log.e(retryable.tag, message)
        }
        val rootCause = cause.findRootCause()
        if (p.isDefinedAt(rootCause)) {
            // whatever the handler throws is dropped; the ProcessorException is thrown below
            try {
                p(rootCause)
            } catch (e: Throwable) {
            }
        } else {
            Log.e(retryable.tag, "caused by $rootCause")
        }
        throw cause
    }
}
