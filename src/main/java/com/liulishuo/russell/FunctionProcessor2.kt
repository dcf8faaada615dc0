/*
 * Runs a plain synchronous function on the input's result. The output keeps the same descriptors
 * and is passed to next, and next's canceller is returned.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class FunctionProcessor2<I, O>(
    private val next: Processor<O, Any>,
    private val function: (Authenticator, I) -> O
) : Processor<I, Any>() {
    override fun invoke(
        input: ProcessorSuccess<I>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any>>) -> Unit
    ): () -> Unit {
        val x: Either<Throwable, O> = try {
            Right(function(authenticator, input.result))
        } catch (e: Throwable) {
            // If the function throws, the chain stops here. The error, wrapped with the input's
            // descriptors, goes to callback at once and next is never called.
            Left(ProcessorException.wrapWithDescriptors(e, input.descriptors))
        }
        return when (x) {
            is Left -> {
                callback(Left(x.value))
                noOp
            }
            is Right -> {
                next(input.withResult(x.value), authenticator, context, callback)
            }
        }
    }
}
