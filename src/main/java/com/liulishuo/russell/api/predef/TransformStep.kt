/*
 * Behaves like MapStep. It runs an upstream processor and maps a successful result through
 * transform, with the invoking Authenticator as its receiver. An upstream Left passes through
 * untouched, and a disposed chain reports nothing.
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

class TransformStep(
    private val processor: Processor<Any?, Any?>,
    private val transform: Authenticator.(Any?) -> Any?
) : Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        activity: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit = CompositeDisposable().also { d ->
        d += processor(input, authenticator, activity) { inner ->
            if (!d.isDisposed) {
                // Wrapping the whole when in try means an exception from transform becomes a Left
                // rather than propagating out of the upstream callback.
                val mapped = try {
                    when (inner) {
                        is Right -> Right(authenticator.transform(inner.value.result))
                        is Left -> inner
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                // The success is built from the upstream success through wrapValue, with the
                // transformed value in place of the old result.
                callback(
                    when (mapped) {
                        is Left -> mapped
                        is Right -> inner.wrapValue(mapped.value)
                    }
                )
            }
        }
    }
}
