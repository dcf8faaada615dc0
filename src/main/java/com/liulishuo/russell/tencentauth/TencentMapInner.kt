/*
 * Runs the wrapped processor and replaces its success result with transform(authenticator,
 * result), while failures pass through unchanged. The wrapped call's disposer is handed to a
 * CompositeDisposable, which this method returns, so disposing it also drops any result that
 * arrives later.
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
class TencentMapInner(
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
            if (disposable.isDisposed) return@invoke
            // Any failure while mapping the result is reported as a Left
            val mapped = try {
                // A null result fails the cast to Any and, like an exception from transform, ends
                // up as a Left.
                when (it) {
                    is Right -> Right(transform(authenticator, it.value.result as Any))
                    is Left -> it
                }
            } catch (e: Throwable) {
                Left(e)
            }
            val output: Either<Throwable, ProcessorSuccess<Any?>> = when (mapped) {
                is Right -> it.wrapValue(mapped.value)
                is Left -> mapped
            }

            // Only the mapping is guarded, so an exception thrown by callback itself is not
            // caught.
            callback(output)
        })

        return disposable
    }

}
