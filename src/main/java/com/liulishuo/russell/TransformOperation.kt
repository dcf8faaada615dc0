/*
 * Runs an upstream processor and passes its outcome, whether success or failure, through a
 * transform that also receives the Authenticator, then forwards the transformed Either to the
 * caller. Because transform sees Left values too, it can recover from upstream errors or turn a
 * success into an error. Anything transform throws is caught and delivered as a Left, and nothing
 * is delivered once the returned holder is disposed.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class TransformOperation<T, R, S>(
        private val upstream: Processor<T, R>,
        private val transform: (Authenticator, Either<Throwable, R>) -> Either<Throwable, S>
): Processor<T, S>() {
    override fun invoke(
            success: ProcessorSuccess<T>,
            context: Authenticator,
            android: Context,
            callback: (Either<Throwable, ProcessorSuccess<S>>) -> Unit
    ):
            () -> Unit {
        val holder = CompositeDisposable()
        holder.addOrRun(
                upstream(success, context, android, { inner ->
                            if (holder.isDisposed.not()) {
                                val wrapped: Either<Throwable, Either<Throwable, S>> = try {
                                    // The ProcessorSuccess wrapper is removed before transform
                                    // runs, so transform sees only the plain result or the
                                    // upstream error.
                                    Right(transform(context, when (inner) {
                                        is Right -> Right(inner.value.result)
                                        is Left -> inner
                                    }))
                                } catch (t: Throwable) {
                                    Left(t)
                                }
                                val flattened = when (wrapped) {
                                    is Left -> wrapped
                                    is Right -> wrapped.value
                                }
                                // For a Right, inner.wrapValue builds the value passed to callback
                                // from the transformed result.
                                callback(
                                        when (flattened) {
                                            is Left -> flattened
                                            is Right -> inner.wrapValue(flattened.value)
                                        }
                                )
                            }

                        })
        )
        return holder
    }
}
