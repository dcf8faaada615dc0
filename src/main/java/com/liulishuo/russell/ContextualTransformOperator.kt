package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

/**
 * [Processor] implementation handling data transforms.
 */
internal class ContextualTransformOperator(
    private val upstream: Processor,
    private val transform: (Authenticator, Either<Throwable, Any>) -> Either<Throwable, Any>
) : Processor() {

    /**
     * transform receives the whole Either, including upstream failures, so its returned Either
     * alone decides the outcome and a Left can become a success.
     */
    override fun invoke(
        success: ProcessorSuccess,
        authenticator: Authenticator,
        context: Context,
        callback: ProcessorCallback
    ): Disposable {
        // Once disposed, upstream results are dropped without calling callback.
        val composite = CompositeDisposable()

        composite += upstream(success, authenticator, context) { result ->
            if (!composite.isDisposed) {
                // Transform our `Either` to be a success of values.
                val mapped: Either<Throwable, Either<Throwable, Any>> = try {
                    val input: Either<Throwable, Any> = when (result) {
                        is Right -> Right(result.value.result)
                        is Left -> result
                    }

                    // Only an exception thrown by transform becomes Left(e) here; an upstream Left
                    // is not forwarded on its own.
                    Right(transform(authenticator, input))
                } catch (e: Throwable) {
                    Left(e)
                }

                val flattened: Either<Throwable, Any> = when (mapped) {
                    is Left -> mapped
                    is Right -> mapped.value
                }

                // When we have a `Right` result, transform it back into resulting type from the
                // last operator.
                val output: Either<Throwable, Any?> = when (flattened) {
                    is Left -> flattened
                    is Right -> result.wrapValue(flattened.value)
                }

                callback(output)
            }
        }

        return composite
    }
}
