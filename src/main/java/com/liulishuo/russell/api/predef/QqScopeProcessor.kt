/*
 * Runs synchronously up to the point where upstream starts: predefAuthenticator.load() is called
 * on every invocation, not at construction. Any failure, from a wrong input type to a missing
 * scope, reaches callback once before invoke returns, and upstream is never started. Only on
 * success does the returned cancel handle come from upstream.
 */
package com.liulishuo.russell.api.predef

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.tencentauth.QQAuthorize
import com.liulishuo.russell.wrapWithDescriptors

/**
 * Pairs the incoming AuthorizeInput with the configured qq scope into a QQAuthorize, which
 * upstream receives as its result.
 */
internal class QqScopeProcessor(
    private val upstream: Processor<Any?, Any?>,
    private val predefAuthenticator: PredefAuthenticator
) : Processor<Any?, Any?>() {
    override operator fun invoke(
        result: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val evaluated: Either<Throwable, QQAuthorize> = try {
            // A result of any other type, null included, makes this cast throw, and that throw
            // ends as a failure.
            val input = result.result as QQAuthorize.AuthorizeInput
            // A null scope and an empty one are both rejected, so a configured empty scope fails
            // just as a missing one does.
            val scope = predefAuthenticator.load().qq.scope?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("Unable to load qq scope")
            Right(QQAuthorize(input, scope))
        } catch (e: Throwable) {
            Left(e)
        }
        // failures carry the descriptors of the current result
        val described: Either<Throwable, QQAuthorize> = when (evaluated) {
            is Right -> evaluated
            is Left -> Left(ProcessorException.wrapWithDescriptors(evaluated.value, result.descriptors))
        }
        return when (described) {
            is Left -> {
                callback(Left(described.value))
                // Nothing was started, so there is nothing to cancel.
                noOp
            }
            is Right -> upstream(result.withResult(described.value), authenticator, context, callback)
        }
    }
}
