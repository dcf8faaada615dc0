/*
 * Runs an inner processor whose success value is itself a processor, and hands that value back
 * wrapped in an AuthStateChecker bound to this wrapper, so running it later first swaps in a
 * WechatNetworkInput built from this wrapper's app id. Failures from the inner processor pass
 * through unchanged, and a failed cast or construction becomes a Left instead of escaping the
 * callback. The returned CompositeDisposable is what the caller uses to cancel, and results
 * arriving after it is disposed are dropped.
 */
package com.liulishuo.russell.wechat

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
 * AuthFlowWrapper runs [next]; the [Processor] it yields is wrapped in an [AuthStateChecker]
 * that uses [appCredentials], and that wrapped processor is delivered as the result.
 */
class AuthFlowWrapper(
    private val next: Processor<Any?, Any?>,
    // to be used in AuthStateChecker
    val appCredentials: WechatInit,
) : Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        onOutput: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()
        // The callback may fire later; the isDisposed check stops output after the caller has
        // cancelled.
        disposable addOrRun next.invoke(input, authenticator, context) { inner ->
            if (!disposable.isDisposed) {
                val nested: Either<Throwable, Either<Throwable, Any?>> = try {
                    val result: Either<Throwable, Any?> = when (inner) {
                        is Right -> Right(inner.value.result)
                        is Left -> inner
                    }
                    // A value that is not a Processor throws ClassCastException here; it is
                    // caught, rethrown by the next step and caught again, so it reaches onOutput
                    // as a Left.
                    val wrapped: Either<Throwable, Either<Throwable, Any?>> = try {
                        Right(
                            when (result) {
                                is Right -> Right(AuthStateChecker(result.value as Processor<Any?, Any?>, this))
                                is Left -> result
                            }
                        )
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    when (wrapped) {
                        is Left -> throw wrapped.value
                        is Right -> Right(wrapped.value)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                val out: Either<Throwable, Any?> = when (nested) {
                    is Left -> nested
                    is Right -> nested.value
                }
                onOutput(
                    when (out) {
                        is Left -> out
                        is Right -> inner.wrapValue(out.value)
                    }
                )
            }
        }

        return disposable
    }
}
