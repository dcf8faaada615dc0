package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * [Processor] implementation that chains a disposable operation onto the upstream success.
 */
internal class FlatMapDisposableOperator(
    private val upstream: Processor,
    private val operation: OperationWithDisposable
) : Processor() {

    override fun invoke(
        success: ProcessorSuccess,
        authenticator: Authenticator,
        context: Context,
        callback: ProcessorCallback
    ): Disposable {
        val composite = CompositeDisposable()

        composite += upstream(success, authenticator, context) { result ->
            when (result) {
                is Left -> {
                    val error = result.value
                    if (!composite.isDisposed()) {
                        callback(Left(error))
                    }
                }

                is Right -> {
                    val next = result.value

                    // Don't try and do anything if our composite has already been disposed.
                    if (composite.handlers != CompositeDisposable.EmptyMarker) {
                        synchronized(composite) {
                            // Re-read after taking the lock, because handlers may have changed
                            // since the unlocked check above.
                            val handlers = composite.handlers
                            if (handlers != CompositeDisposable.EmptyMarker) {
                                // Any value other than EmptyMarker is treated as the list of held
                                // disposables.
                                val current = handlers as List<Disposable>
                                // operation runs while the lock is held and receives callback
                                // directly, so its results skip this operator's disposed check.
                                val nestedDisposable = operation(next, authenticator, context, callback)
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
