/*
 * Adapts a processor's success value with a function, keeping the rest of the success wrapper, and
 * returns a handle that cancels the run.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.map

/**
 * Runs the wrapped processor, then passes its result through mapValue and keeps the rest of the
 * success value via wrapValue.
 */
class MapOnSuccess<T, R, A>(
        private val processor: Processor<T, R>,
        private val mapValue: (Authenticator, R) -> A
) : Processor<T, A>() {
    override fun invoke(
            input: ProcessorSuccess<T>,
            authenticator: Authenticator,
            context: Context,
            callback: (Either<Throwable, ProcessorSuccess<A>>) -> Unit
    ): () -> Unit {
        // The composite holds the inner processor's disposable, so disposing the returned handle
        // cancels it, and any result arriving after disposal is dropped without calling back.
        val composite = CompositeDisposable()
        composite.addOrRun(
                processor(input, authenticator, context) { res ->
                    if (!composite.isDisposed) {
                        // a failing mapping is passed on as Left
                        val mapped: Either<Throwable, A> = try {
                            // Only a Right from the inner processor reaches mapValue; an inner
                            // Left flows through unchanged.
                            res.map { it.result }
                                    .map { mapValue(authenticator, it) }
                        } catch (e: Throwable) {
                            Left(e)
                        }
                        // Rewrapping through res rather than building a new success keeps whatever
                        // else the inner success carried alongside its result.
                        callback(
                                when (mapped) {
                                    is Left -> mapped
                                    is Right -> res.wrapValue(mapped.value)
                                }
                        )
                    }
                }
        )
        return composite
    }

}
