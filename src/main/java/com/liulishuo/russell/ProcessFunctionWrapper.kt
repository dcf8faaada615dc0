/*
 * Turns a bare function with the processor signature into a Processor. invoke forwards all four
 * arguments unchanged and returns the function's own canceller, so the function alone decides when
 * callback fires.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either

class ProcessFunctionWrapper<T, R>(
    private val function: (ProcessorSuccess<T>, Authenticator, Context,
                           (Either<Throwable, ProcessorSuccess<R>>) -> Unit) -> () -> Unit
) : Processor<T, R>() {
    override fun invoke(
        input: ProcessorSuccess<T>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
    ): () -> Unit {
        return function(input, authenticator, context, callback)
    }
}
