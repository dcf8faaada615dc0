/*
 * Runs the wrapped processor and passes each success's result through a callback that also
 * receives the Authenticator, delivering the callback's return value in place of the original.
 * Upstream failures pass through unchanged, and a throw from the callback becomes a Left. Results
 * that arrive after the returned composite is disposed are dropped.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class CallbackAction<T>(private val processor: Processor<T, Any?>, private val callback: (Authenticator, Any?) -> Any?): Processor<T, Any?>() {
    override fun invoke(p1: ProcessorSuccess<T>, p2: Authenticator, p3: Context, p4: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit {
        val disposables = CompositeDisposable()
        disposables.addOrRun(processor(p1, p2, p3) l@ { it ->
            if (disposables.isDisposed) {
                return@l
            }
            val onResult = p4
            var outcome: Either<Throwable, Any?> = try {
                val context = p2
                val response: Either<Throwable, Any?> = when (it) {
                    is Left -> it
                    is Right -> Right(it.value.result)
                }
                val mapped: Either<Throwable, Either<Throwable, Any?>> = try {
                    val value: Either<Throwable, Any?> = when (response) {
                        is Right -> Right(callback(context, response.value))
                        is Left -> response
                    }
                    Right(value)
                } catch (e: Throwable) {
                    Left(e)
                }
                when (mapped) {
                    is Left -> throw mapped.value
                    is Right -> Right(mapped.value)
                }
            } catch (e: Throwable) {
                Left(e)
            }

            // The try yields a nested Either: Right(Right(v)) on success, Right(Left(e)) for an
            // upstream failure, and Left(e) when the callback threw. This step flattens it, so
            // Right(Right(v)) becomes Right(v).
            if (outcome is Right) {
                @Suppress("UNCHECKED_CAST")
                outcome = outcome.value as Either<Throwable, Any?>
            }
            if (outcome is Right) {
                // A success is re-wrapped through wrapValue on the upstream result to give the
                // ProcessorSuccess shape the result callback expects.
                outcome = it.wrapValue(outcome.value)
            }
            @Suppress("UNCHECKED_CAST")
            onResult(outcome as Either<Throwable, ProcessorSuccess<Any?>>)
        })

        return disposables
    }
}
