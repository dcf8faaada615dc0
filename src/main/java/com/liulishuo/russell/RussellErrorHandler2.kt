/*
 * Handles only RussellException: logs its code and msg as an error under the retryable's tag, then
 * rethrows it unchanged, so the handler records the failure but never recovers from it.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.network.RussellException

internal class RussellErrorHandler2(private val processorHolder: ProcessorHolder2<*, *>,
                                    private val retryable: RetryableBuilder<*, *>,
                                    private val reportErrors: Boolean) : PartialFunction<Throwable, Nothing> {
    override fun isDefinedAt(x: Throwable): Boolean {
        return x is RussellException
    }

    override fun invoke(source: Throwable): Nothing {
        val cause = source as RussellException
        val error = "russell error ${cause.code}: ${cause.msg}"
        Log.e(retryable.tag, error)
        throw cause
    }
}
