/*
 * Runs an upstream processor whose success result is expected to be another processor, wraps that
 * processor in a WeiboAuthCredentialsOperation, and passes the wrapped one to the callback. The
 * returned CompositeDisposable holds the upstream canceler, and results that arrive after it is
 * disposed are dropped. Failures, including a result that is not a Processor, reach the callback
 * as a Left.
 */
package com.liulishuo.russell.api.predef

import android.content.Context

import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.Processor
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

internal class WeiboDisposableOperation(
    private val processor: Processor<Any?, Any?>,
    private val predefAuthenticator: PredefAuthenticator
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        android: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()
        disposable.addOrRun(
            processor(
                success,
                authenticator,
                android
            ) { inner: Either<Throwable, ProcessorSuccess<Any?>> ->
                if (!disposable.isDisposed) {
                    // Wrap the processor produced upstream so that it receives the weibo credentials
                    val mapped: Either<Throwable, Any?> = try {
                        // Only the success's result value moves on; an upstream Left passes
                        // through unchanged.
                        val resultEither: Either<Throwable, Any?> = when (inner) {
                            is Right -> Right(inner.value.result)
                            is Left -> inner
                        }
                        val wrapped: Either<Throwable, Any?> = try {
                            // The cast only checks the Processor class at runtime; a wrong type
                            // throws ClassCastException, which is caught below as a Left.
                            val processor1: Either<Throwable, Any?> = when (resultEither) {
                                is Right -> Right(
                                    WeiboAuthCredentialsOperation(
                                        resultEither.value as Processor<Any?, Any?>,
                                        predefAuthenticator
                                    )
                                )
                                is Left -> resultEither
                            }
                            Right(processor1)
                        } catch (e: Throwable) {
                            Left(e)
                        }
                        // A Left is rethrown so that the outer catch reports it, and a Right keeps
                        // its nested Either for flattening.
                        when (wrapped) {
                            is Left -> throw wrapped.value
                            is Right -> Right(wrapped.value as Either<Throwable, Any?>)
                        }
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    // Unwraps the Right-of-Either built above, leaving either the error or the
                    // wrapping processor.
                    val flattened: Either<Throwable, Any?> = when (mapped) {
                        is Left -> mapped
                        is Right -> mapped.value as Either<Throwable, Any?>
                    }
                    // On success, wrapValue rebuilds a success from the original inner result,
                    // with the wrapping processor as its value.
                    val next: Either<Throwable, ProcessorSuccess<Any?>> = when (flattened) {
                        is Left -> flattened
                        is Right -> inner.wrapValue(flattened.value)
                    }
                    callback(next)
                }
            })
        return disposable
    }
}
