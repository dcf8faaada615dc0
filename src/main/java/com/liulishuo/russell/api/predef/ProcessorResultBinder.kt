/*
 * Applies transform to the current result, then starts upstream on result.withResult of that
 * output. If transform fails, callback gets a single failure at once and upstream never starts;
 * otherwise the cancel handle returned is upstream's own.
 */
package com.liulishuo.russell.api.predef

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

internal class ProcessorResultBinder(
    private val upstream: Processor<Any?, Any?>,
    private val transform: (Authenticator, Any) -> Any
) : Processor<Any?, Any?>() {

    override operator fun invoke(
        result: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        // Catching every Throwable keeps a faulty transform from escaping invoke; a null result
        // fails the cast to Any here and is handled the same way.
        val evaluated: Either<Throwable, Any> = try {
            Right(transform(authenticator, result.result as Any))
        } catch (e: Throwable) {
            Left(e)
        }
        // failures carry the descriptors of the current result
        val described: Either<Throwable, Any> = when (evaluated) {
            is Right -> evaluated
            is Left -> Left(ProcessorException.wrapWithDescriptors(evaluated.value, result.descriptors))
        }
        return when (described) {
            is Left -> {
                callback(Left(described.value))
                // Nothing was started, so there is nothing to cancel.
                noOp
            }
            is Right -> upstream(result.withResult(described.value), authenticator, context, callback)
        }
    }
}
