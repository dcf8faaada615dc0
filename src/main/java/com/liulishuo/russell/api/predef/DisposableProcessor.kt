/*
 * Starts upstream first and passes whatever it reports, success or failure, through transform,
 * which may turn either one into the other. The handle returned to the caller is the disposable
 * that holds upstream's own cancel handle.
 */
package com.liulishuo.russell.api.predef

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
    private val upstream: Processor<Any?, Any?>,
    private val transform: (Authenticator, Either<Throwable, Any>) -> Either<Throwable, Any>
) : Processor<Any?, Any?>() {

    override operator fun invoke(
        result: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()
        // Upstream's cancel handle goes into the disposable, so disposing the returned handle also
        // reaches upstream.
        disposable.addOrRun(upstream(result, authenticator, context) { upstreamResult ->
            // results arriving after disposal are dropped
            if (!disposable.isDisposed) {
                // A throw from the cast or from transform is caught and becomes a failure instead
                // of escaping upstream's callback.
                val evaluated: Either<Throwable, Either<Throwable, Any>> = try {
                    // Only the bare result value is passed on, so a null upstream result fails the
                    // cast to Any.
                    val input: Either<Throwable, Any> = when (upstreamResult) {
                        is Right -> Right(upstreamResult.value.result as Any)
                        is Left -> upstreamResult
                    }
                    Right(transform(authenticator, input))
                } catch (e: Throwable) {
                    Left(e)
                }
                // A caught throw and a Left returned by transform both end as a failure here.
                val flattened: Either<Throwable, Any> = when (evaluated) {
                    is Left -> evaluated
                    is Right -> evaluated.value
                }
                val output: Either<Throwable, ProcessorSuccess<Any?>> = when (flattened) {
                    is Left -> flattened
                    is Right -> upstreamResult.wrapValue(flattened.value)
                }
                callback(output)
            }
        })
        return disposable
    }
}
