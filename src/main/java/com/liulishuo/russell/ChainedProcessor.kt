/*
 * Runs an outer processor and passes its outcome, success or failure, through a mapper that can
 * turn it into a new success or failure. The combined outcome then goes to the caller. The mapper
 * sees the bare result rather than the ProcessorSuccess wrapper. A successful mapped value is
 * wrapped again through wrapValue on the outer outcome. A shared CompositeDisposable lets the
 * returned cancel function silence the callback.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class ChainedProcessor<SBJ, SP1, SP2>(
        private val outer: Processor<SBJ, SP1>,
        private val mapper: (Authenticator, Either<Throwable, SP1>) -> Either<Throwable, SP2>)
    : Processor<SBJ, SP2>() {
    override fun invoke(
            oi: ProcessorSuccess<SBJ>,
            russell: Authenticator,
            context: Context,
            callback: (Either<Throwable, ProcessorSuccess<SP2>>) -> Unit): () -> Unit {
        val disposable = CompositeDisposable()
        disposable.addOrRun(outer.invoke(oi, russell, context) { e1: Either<Throwable, ProcessorSuccess<SP1>> ->
            if (disposable.isDisposed) {
                return@invoke
            }
            val mappedSource: Either<Throwable, Either<Throwable, SP2>> = try {
                val extractedOrigin: Either<Throwable, SP1> = when (e1) {
                    is Right -> Right(e1.value.result)
                    is Left -> e1
                }
                // Unlike MappingProcessor, the mapper also runs when the outer step failed, so it
                // can turn a Left into a Right.
                Right(this.mapper(russell, extractedOrigin))
            } catch (error: Throwable) {
                Left(error)
            }
            // a failed mapping and a mapper that returned Left both end up as Left here
            val flattened: Either<Throwable, SP2> = when (mappedSource) {
                is Left -> mappedSource
                is Right -> mappedSource.value
            }
            val result: Either<Throwable, ProcessorSuccess<SP2>> = when (flattened) {
                is Left -> flattened
                is Right -> e1.wrapValue(flattened.value)
            }
            callback(result)
        })
        return disposable
    }
}
