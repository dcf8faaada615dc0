/*
 * Chains a transform after an upstream processor. The upstream outcome, stripped of its
 * ProcessorSuccess wrapper, is handed with the Authenticator to transformFunction, and its Either
 * result goes to the caller's callback. transformFunction is called for upstream failures as well
 * as successes. A throw inside it becomes a Left rather than escaping the upstream callback.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class TransformStep<T, R, S>(
        private val upstream: Processor<T, R>,
        private val transformFunction: (Authenticator, Either<Throwable, R>) -> Either<Throwable, S>
):
        Processor<T, S>() {
    override fun invoke(
            success: ProcessorSuccess<T>,
            context: Authenticator,
            android: Context,
            callback: (Either<Throwable, ProcessorSuccess<S>>) -> Unit
    ): () -> Unit {
        val holder = CompositeDisposable()
        holder.addOrRun(
                upstream(success, context, android, { inner ->
                    if (!holder.isDisposed) {
                        val wrapped: Either<Throwable, Either<Throwable, S>> = try {
                            Right(transformFunction(context, when (inner) {
                                is Right -> Right(inner.value.result)
                                is Left -> inner
                            }))
                        } catch (t: Throwable) {
                            Left(t)
                        }
                        // For example, if transformFunction returns Left(e), wrapped is
                        // Right(Left(e)) and flattened is Left(e); if it throws t, flattened is
                        // Left(t).
                        val flattened = when (wrapped) {
                            is Left -> wrapped
                            is Right -> wrapped.value
                        }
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
