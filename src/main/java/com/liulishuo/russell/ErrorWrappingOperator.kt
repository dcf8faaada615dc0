/*
 * Converts the step input with a mapper that can use the authenticator, then runs the inner
 * processor on the converted value. If mapping throws, the error is wrapped with the current
 * step's descriptors and reported at once, and the inner processor never runs.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class ErrorWrappingOperator<T, U, R>(
    private val processor: Processor<U, R>,
    private val mapper: (Authenticator, T) -> U
) : Processor<T, R>() {
    override fun invoke(
        params0: ProcessorSuccess<T>,
        auth: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
    ): () -> Unit {
        // Reports a failure synchronously and returns noOp, since nothing is running to dispose.
        val fail: (Either<Throwable, ProcessorSuccess<R>>) -> () -> Unit = {
            callback(it)
            noOp
        }
        val h0: Either<Throwable, U> = try {
            Right(mapper(auth, params0.result))
        } catch (e: Throwable) {
            Left(e)
        }
        // mapping failures are reported with the descriptors of the current step
        val h1: Either<Throwable, U> = when (h0) {
            is Right -> h0
            is Left -> Left(ProcessorException.wrapWithDescriptors(h0.value, params0.descriptors))
        }
        // On success, the result of params0 is replaced by the mapped value before delegating.
        return when (h1) {
            is Left -> fail(Left(h1.value))
            is Right -> processor(params0.withResult(h1.value), auth, context, callback)
        }
    }
}
