/*
 * Wraps another processor and, when it succeeds, calls transform with the authenticator and its
 * non-null result, delivering the returned value as the new success result, while errors pass
 * through as a Left. Its steps match TencentMapInner.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

/**
 * Maps the result of [processor] with [transform].
 */
class TencentMapValue(
    private val processor: Processor<Any?, Any?>,
    private val transform: (Authenticator, Any) -> Any
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()

        disposable.addOrRun(processor.invoke(success, authenticator, context) {
            // A callback that arrives after disposal is ignored, so transform never runs for a
            // cancelled chain.
            if (disposable.isDisposed) return@invoke
            // Any failure while mapping the result is reported as a Left
            val mapped = try {
                when (it) {
                    is Right -> {
                        // A null result throws at the cast and, like an exception from transform,
                        // is caught below and sent on as a Left.
                        Right(transform(authenticator, it.value.result as Any))
                    }
                    is Left -> it
                }
            } catch (e: Throwable) {
                Left(e)
            }
            val output: Either<Throwable, ProcessorSuccess<Any?>> = when (mapped) {
                is Right -> it.wrapValue(mapped.value)
                is Left -> mapped
            }

            callback(output)
        })

        // The returned disposer is the composite that holds the wrapped processor's disposer.
        return disposable
    }

}
