/*
 * Unwraps a ProcessorSuccess into its bare result, so a Single of successes can be mapped to a
 * Single of values.
 */
package com.liulishuo.russell.api.rxjava2

import com.liulishuo.russell.ProcessorSuccess
import io.reactivex.functions.Function

internal class ResultExtractor<R> : Function<ProcessorSuccess<R>, R> {
    override fun apply(it: ProcessorSuccess<R>): R {
        return it.result
    }

}
