/*
 * Runs an outer processor and, on success, replaces its result with transform's output, keeping
 * the ProcessorSuccess wrapper through wrapValue. Outer failures pass straight through, and
 * transform is never called for them. An exception thrown by transform becomes a Left delivered to
 * the callback instead of escaping. Results that arrive after the returned disposable is disposed
 * are dropped.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class MappingProcessor<SBJ, SP1, SP2>(
        private val outer: Processor<SBJ, SP1>,
        private val transform: (russell: Authenticator, source: SP1) -> SP2
) : Processor<SBJ, SP2>() {
    override fun invoke(oi: ProcessorSuccess<SBJ>,
                        russell: Authenticator,
                        context: Context,
                        callback: (e: Either<Throwable, ProcessorSuccess<SP2>>) -> Unit): () -> Unit {
        val disposable = CompositeDisposable()
        disposable.addOrRun(outer.invoke(oi, russell, context) { e: Either<Throwable, ProcessorSuccess<SP1>> ->
            if (disposable.isDisposed) {
                return@invoke
            }
            val extracted: Either<Throwable, SP1> = try {
                when (e) {
                    is Right -> Right(e.value.result)
                    is Left -> e
                }
            } catch (error: Throwable) {
                Left(error)
            }
            val mappedSource: Either<Throwable, SP2> = try {
                when (extracted) {
                    is Right -> Right(transform(russell, extracted.value))
                    is Left -> extracted
                }
            } catch (error: Throwable) {
                Left(error)
            }
            if (mappedSource !is Right) {
                callback(mappedSource as Left<Throwable>)
                return@invoke
            }
            callback(e.wrapValue(mappedSource.value))
        })
        return disposable
    }
}
