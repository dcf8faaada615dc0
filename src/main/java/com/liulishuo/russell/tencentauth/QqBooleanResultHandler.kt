/*
 * Converts a Boolean step result into QqLoginParams carrying the owner's appId, and forwards it to
 * outer with the same descriptors. A null or non-Boolean result makes the cast throw. That error
 * is wrapped with the incoming descriptors through ProcessorException.wrapWithDescriptors and
 * reported through callback.
 */
package com.liulishuo.russell.tencentauth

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

/**
 * `QqBooleanResultHandler` is a [Processor] that pairs the boolean result it receives with the
 * app id into a [QqLoginParams] and passes it on to [outer].
 */
class QqBooleanResultHandler(
    private val outer: Processor<Any?, Any?>,
    private val owner: AppIdAuthStep
) : Processor<Any?, Any?>() {
    override fun invoke(
        resultWithDescriptors: ProcessorSuccess<Any?>,
        stream: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val result: Either<Throwable, QqLoginParams> =
            try {
                // The cast throws for null or any non-Boolean result; the catch turns that into
                // Left instead of letting it escape invoke.
                val b = resultWithDescriptors.result as Boolean
                Right(QqLoginParams(owner.appId, b))
            } catch (e: Throwable) {
                Left(e)
            }
        val mapped: Either<Throwable, QqLoginParams> = when (result) {
            is Right -> result
            is Left -> Left(ProcessorException.wrapWithDescriptors(result.value, resultWithDescriptors.descriptors))
        }
        // Left ends the chain here, calling back synchronously with a no-op disposer; Right hands
        // over to outer and returns its disposer, so cancelling reaches whatever outer started.
        return when (mapped) {
            is Left -> {
                callback(Left(mapped.value))
                noOp
            }
            is Right -> outer(resultWithDescriptors.withResult(mapped.value), stream, context, callback)
        }
    }
}
