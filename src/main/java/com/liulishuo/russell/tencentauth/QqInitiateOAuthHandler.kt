/*
 * Tags an InitiateOAuthImplicitWithoutProvider result with the "QQ" provider through
 * initiateOAuthImplicit, then forwards the resulting InitiateOAuthImplicit to outer. withResult
 * keeps the incoming descriptors on the forwarded value. Any other result type, or null, makes the
 * cast throw; that error is wrapped with the descriptors and passed to callback. It follows the
 * same convert, wrap and forward shape as QqBooleanResultHandler, differing only in the conversion
 * step.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthImplicit
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.initiateOAuthImplicit
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

/**
 * `QqInitiateOAuthHandler` is a [Processor] that turns the received result into an
 * [InitiateOAuthImplicit] for the "QQ" provider and passes it on to [outer].
 */
class QqInitiateOAuthHandler(
    private val outer: Processor<Any?, Any?>
) : Processor<Any?, Any?>() {
    override fun invoke(
        resultWithDescriptors: ProcessorSuccess<Any?>,
        stream: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val result: Either<Throwable, InitiateOAuthImplicit> =
            try {
                // Both the cast and initiateOAuthImplicit run inside the try, so a failure in
                // either becomes Left rather than escaping invoke.
                Right((resultWithDescriptors.result as InitiateOAuthImplicitWithoutProvider)
                    .initiateOAuthImplicit("QQ"))
            } catch (e: Throwable) {
                Left(e)
            }
        val mapped: Either<Throwable, InitiateOAuthImplicit> = when (result) {
            is Right -> result
            is Left -> Left(ProcessorException.wrapWithDescriptors(result.value, resultWithDescriptors.descriptors))
        }
        // On failure the callback runs synchronously and a no-op disposer is returned; on success
        // the disposer comes from outer.
        return when (mapped) {
            is Left -> {
                callback(Left(mapped.value))
                noOp
            }
            is Right ->
                outer(
                    resultWithDescriptors.withResult(mapped.value),
                    stream,
                    context,
                    callback)
        }
    }
}
