/*
 * Wraps another processor and, when it succeeds, replaces its result with a WeiboTokenOperator
 * built from tokenResultFactory and the result cast to WeiboOAuthToken. Upstream failures pass
 * straight through. The callback unwraps the success and builds the new value inside nested try
 * blocks, so any exception lands on the Left. It then re-wraps the value on the original success.
 * A CompositeDisposable owns the inner disposer and suppresses the callback once disposed.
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

internal class DisposableProcessor(
    private val processor: Processor<Any?, Any?>
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        listener: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()
        // The delivery check uses the same disposable that is returned, so disposing it both
        // cancels the upstream work and drops any late callback.
        disposable += processor.invoke(success, authenticator, context) { inner ->
            if (disposable.isDisposed.not()) {
                // Anything thrown while mapping the token ends up on the Left
                val outcome: Either<Throwable, Either<Throwable, Any?>> = try {
                    val result: Either<Throwable, Any?> = when (inner) {
                        is Right -> Right(inner.value.result)
                        is Left -> inner
                    }
                    val mapped: Either<Throwable, Either<Throwable, Any?>> = try {
                        Right(
                            when (result) {
                                is Right -> Right(@Suppress("UNCHECKED_CAST") WeiboTokenOperator(tokenResultFactory as Processor<Any?, Any?>, result.value as WeiboOAuthToken))
                                is Left -> result
                            }
                        )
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
                val flattened: Either<Throwable, Any?> = when (outcome) {
                    is Left -> outcome
                    is Right -> outcome.value
                }
                // A Right here implies inner was Right, so wrapValue keeps the upstream success
                // and swaps only its value.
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
