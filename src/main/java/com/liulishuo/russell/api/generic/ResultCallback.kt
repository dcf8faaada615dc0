package com.liulishuo.russell.api.generic

import com.liulishuo.russell.internal.Either

/**
 * Contravariant in R, so a callback for a supertype accepts narrower results.
 */
interface ResultCallback<in R> {

    // Results are ignored unless overridden.
    fun onResult(result: Either<Throwable, R>) {
    }

}
