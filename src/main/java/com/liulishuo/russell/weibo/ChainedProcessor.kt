/*
 * Wraps another processor and maps its successful result through a caller-supplied function, while
 * upstream failures pass through unchanged. The wrapped processor runs first. Its callback strips
 * the success down to its bare result, applies the mapper, and re-wraps the mapped value before
 * handing it to the listener. A shared CompositeDisposable holds the inner processor's disposer
 * and also gates delivery, so nothing reaches the listener after disposal.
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

internal class ChainedProcessor(
    private val processor: Processor<Any?, Any?>,
    private val mapper: (Authenticator, Any?) -> Any?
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
                    // The mapper sees only the bare result value, never the ProcessorSuccess
                    // wrapper; an upstream Left skips it entirely.
                    val mapped: Either<Throwable, Either<Throwable, Any?>> = try {
                        Right(
                            when (result) {
                                is Right -> Right(mapper(authenticator, result.value))
                                is Left -> result
                            }
                        )
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    // A mapper failure caught above is rethrown here and caught by the outer
                    // handler, so it reaches the listener as Left(e).
                    when (mapped) {
                        is Left -> throw mapped.value
                        is Right -> Right(mapped.value)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                val flattened: Either<Throwable, Any?> = when (outcome) {
                    is Left -> outcome
                    is Right -> outcome.value
                }
                // Flattened can only be Right when inner was Right, so wrapValue always works on
                // the upstream success; e.g. inner Right with result "t" and a mapper returning 42
                // gives inner.wrapValue(42).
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
