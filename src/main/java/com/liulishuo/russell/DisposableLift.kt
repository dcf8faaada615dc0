/*
 * Runs an inner processor and forwards its outcome to the caller, passing any failure through
 * errorTransform first. Callbacks are dropped once the returned CompositeDisposable is disposed,
 * and the inner processor's disposer is added to that composite so that disposing the outer one
 * also reaches it.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class DisposableLift<T, R>(
    private val processor: Processor<T, R>,
    private val errorTransform: (Throwable) -> Throwable) : Processor<T, R>() {
    override fun invoke(
        params: ProcessorSuccess<T>,
        auth: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit): () -> Unit {
        val compositeDispose = CompositeDisposable()
        val childDispose = processor(params, auth, context) { either: Either<Throwable, ProcessorSuccess<R>> ->
            if (!compositeDispose.isDisposed) {
                // failures of the inner processor are replaced by errorTransform's result
                val h1: Either<Throwable, Either<Throwable, R>> = try {
                    // Strips the success wrapper so only the raw result is checked, and a Left
                    // passes through unchanged.
                    val h0: Either<Throwable, R> = when (either) {
                        is Right -> Right(either.value.result)
                        is Left -> either
                    }
                    when (h0) {
                        is Right -> Right(h0)
                        is Left -> throw errorTransform(h0.value)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                // Flattens the nested Either, so an exception thrown by errorTransform itself also
                // ends up as a Left here.
                val h2: Either<Throwable, R> = when (h1) {
                    is Left -> h1
                    is Right -> h1.value
                }
                // Success is rebuilt with wrapValue on the original either rather than with a new
                // ProcessorSuccess.
                callback(when (h2) {
                    is Left -> h2
                    is Right -> either.wrapValue(h2.value)
                })
            }
        }
        compositeDispose.addOrRun(childDispose)
        return compositeDispose
    }
}
