/*
 * Applies an operation to the incoming result before delegating, and the wrapped processor
 * receives the operation's value as its new result. Unlike the fallback variant, the operation's
 * declared return type is non-null Any. If it throws, the error is wrapped with the incoming
 * descriptors and sent to the listener synchronously, and noOp is returned without calling the
 * wrapped processor.
 */
package com.liulishuo.russell.weibo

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

internal class SafeInvokeProcessor(
    private val processor: Processor<Any?, Any?>,
    private val operation: (authenticator: Authenticator, value: Any?) -> Any
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        listener: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        // Reports the failure and hands back a disposable that does nothing
        val fail: (Either<Throwable, ProcessorSuccess<Any?>>) -> () -> Unit = {
            listener(it)
            noOp
        }
        var outcome: Either<Throwable, Any?> = try {
            // Example: with result "code" and an operation returning token T, the processor gets
            // success.withResult(T); if the operation throws instead, the listener receives Left
            // of the wrapped exception.
            Right(operation(authenticator, success.result))
        } catch (e: Throwable) {
            Left(e)
        }
        if (outcome is Left) {
            outcome = Left(ProcessorException.wrapWithDescriptors(outcome.value, success.descriptors))
        }
        // Callers must cope with the listener firing during invoke itself, before they hold the
        // returned disposer.
        return when (outcome) {
            is Left -> fail(Left(outcome.value))
            is Right -> processor(success.withResult(outcome.value), authenticator, context, listener)
        }
    }
}
