/*
 * Chains a second asynchronous step after the upstream processor. Upstream errors go straight to
 * the callback, while each upstream success starts operation, which reports directly to the same
 * callback. Both the upstream disposable and the nested one are kept in one CompositeDisposable,
 * so disposing the returned value cancels whichever step is running.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * [Processor] implementation that chains a disposable operation onto the upstream success.
 */
internal class FlatMapDisposableOperator<T, R, A>(
    private val upstream: Processor<T, R>,
    private val operation: (ProcessorSuccess<R>, Authenticator, Context, (Either<Throwable, ProcessorSuccess<A>>) -> Unit) -> Disposable
) : Processor<T, A>() {

    override fun invoke(
        success: ProcessorSuccess<T>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<A>>) -> Unit
    ): Disposable {
        val composite = CompositeDisposable()

        composite += upstream(success, authenticator, context) { result ->
            when (result) {
                is Left -> {
                    val error = result.value
                    if (!composite.isDisposed) {
                        callback(Left(error))
                    }
                }

                is Right -> {
                    val next = result.value

                    // Don't try and do anything if our composite has already been disposed.
                    if (composite.handlers != CompositeDisposable.EmptyMarker) {
                        // The marker is checked again under the lock because disposal can happen
                        // between the first check and taking the lock; if the composite is already
                        // disposed, operation is never started.
                        synchronized(composite) {
                            val handlers = composite.handlers
                            if (handlers != CompositeDisposable.EmptyMarker) {
                                val current = handlers as List<Disposable>
                                val nestedDisposable = operation(next, authenticator, context, callback)
                                // Storing the nested disposable in the composite lets a later
                                // dispose of the returned value reach the second step as well.
                                composite.handlers = current + nestedDisposable
                            }
                        }
                    }
                }
            }
        }

        return composite
    }
}
