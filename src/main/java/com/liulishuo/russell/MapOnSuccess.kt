package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Runs the wrapped processor, then passes its result through mapValue and keeps the rest of the
 * success value via replaceResult.
 */
class MapOnSuccess(
        private val processor: BiProcessor<Any?, Any?>,
        private val mapValue: (Authenticator, Any?) -> Any?
) : BiProcessor<Any?, Any?>() {
    override fun invoke(
            input: BiProcessorSuccess<Any?>,
            authenticator: Authenticator,
            context: Context,
            callback: (Either<Throwable, BiProcessorSuccess<Any?>>) -> Unit
    ): Disposable {
        val composite = CompositeDisposable()
        composite.addOrRun(
                processor(input, authenticator, context) { res ->
                    if (!composite.isDisposed) {
                        // a failing mapping is passed on as Left
                        val mapped: Either<Throwable, Any?> = try {
                            // A Left from the inner processor stays Left here, so inner failures
                            // reach callback unchanged.
                            res.map { it.result }
                                    .map { mapValue(authenticator, it) }
                        } catch (e: Throwable) {
                            Left(e)
                        }
                        callback(
                                when (mapped) {
                                    is Left -> mapped
                                    is Right -> res.replaceResult(mapped.value)
                                }
                        )
                    }
                }
        )
        return composite
    }

}
