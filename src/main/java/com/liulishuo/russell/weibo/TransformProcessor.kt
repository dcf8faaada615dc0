/*
 * Wraps another processor and lets a mapper rewrite its whole outcome, success or failure, as an
 * Either. The inner callback strips the ProcessorSuccess down to its result, passes that Either to
 * the mapper, and forwards the mapper's answer to the listener. A CompositeDisposable holds the
 * inner disposer and blocks callbacks after disposal.
 */
package com.liulishuo.russell.weibo

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

internal class TransformProcessor(
    private val processor: Processor<Any?, Any?>,
    private val mapper: (Authenticator, Either<Throwable, Any?>) -> Either<Throwable, Any?>
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        listener: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()
        disposable += processor.invoke(success, authenticator, context) { inner ->
            if (disposable.isDisposed.not()) {
                // Anything thrown by the mapper ends up on the Left
                val outcome: Either<Throwable, Either<Throwable, Any?>> = try {
                    val result: Either<Throwable, Any?> = when (inner) {
                        is Right -> Right(inner.value.result)
                        is Left -> inner
                    }
                    // The mapper also sees upstream Lefts, so it can turn an error into a Right,
                    // or a success into a Left.
                    Right(mapper(authenticator, result))
                } catch (e: Throwable) {
                    Left(e)
                }
                val flattened: Either<Throwable, Any?> = when (outcome) {
                    is Left -> outcome
                    is Right -> outcome.value
                }
                // A Right is re-wrapped through inner.wrapValue even when inner was a Left that
                // the mapper recovered. A Left from the mapper, or from an exception it threw,
                // goes to the listener as is.
                listener(
                    when (flattened) {
                        is Left -> flattened
                        is Right -> inner.wrapValue(flattened.value)
                    }
                )
            }
        }
        return disposable
    }
}
