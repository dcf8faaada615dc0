/*
 * Runs an upstream processor whose success result is itself a processor, and reports that
 * processor wrapped in a QqAuthorizer bound to this chain, so the QqAuthorizer can later read
 * configuration through the chain's authenticator property. Disposing the returned
 * CompositeDisposable also disposes the upstream work.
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

/**
 * Runs [processor] and wraps the processor it yields into a [QqAuthorizer]; the callback is
 * skipped once the returned disposable has been disposed.
 */
class DisposableChain(private val processor: Processor<Any?, Any?>, val authenticator: PredefAuthenticator) :
    Processor<Any?, Any?>() {
    /**
     * The authenticator parameter shadows the property of the same name, and only the parameter is
     * forwarded upstream.
     */
    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        activity: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit = CompositeDisposable().also { d ->
        d += processor(input, authenticator, activity) { inner ->
            if (!d.isDisposed) {
                val mapped = try {
                    // A result that is null or not a Processor makes the cast throw, and the catch
                    // turns that into a Left instead of letting it escape the upstream callback.
                    when (inner) {
                        is Right -> Right(QqAuthorizer(inner.value.result as Processor<Any?, Any?>, this))
                        is Left -> inner
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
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
