package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class DisposableWrapper2<R>(private val wrapped: Processor<ProcessorSuccess<*>, ProcessorSuccess<*>>, private val combiner: (Authenticator, Either<Throwable, Any?>) -> Either<Throwable, Any?>) : Processor<ProcessorSuccess<*>, R>() {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: ProcessorSuccess<*>, authenticator: Authenticator, context: Context, callback: Emitter<R>): () -> Unit {
        val compositeDisposable = CompositeDisposable()

        // Results that arrive after the composite is disposed are dropped, so callback is never
        // called once disposed.
        val wrapperCallback: (inner: Either<Throwable, ProcessorSuccess<*>>) -> Unit = { inner ->
            if (!compositeDisposable.isDisposed) {
                // errors thrown while combining are passed on as Left
                val processed: Either<Throwable, Any?> = try {
                    // combiner sees only the inner result, not its ProcessorSuccess wrapper; on
                    // success wrapValue rebuilds the wrapper from inner.
                    val result: Either<Throwable, Any?> = when (inner) {
                        is Right -> Right(inner.value.result)
                        is Left -> inner
                    }
                    combiner(authenticator, result)
                } catch (e: Throwable) {
                    Left(e)
                }
                when (processed) {
                    is Right -> {
                        callback(inner.wrapValue(processed.value))
                    }
                    is Left -> {
                        // A Left from the wrapped processor, from combiner, or from a throw in
                        // either step reaches callback unchanged.
                        callback(processed)
                    }
                }
            }
        }

        compositeDisposable.addOrRun(wrapped(input, authenticator, context, wrapperCallback))

        return compositeDisposable
    }
}
