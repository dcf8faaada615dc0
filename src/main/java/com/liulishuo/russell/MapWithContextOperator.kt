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
internal class MapWithContextOperator(
    private val upstream: Processor,
    private val transform: (Authenticator, Any?) -> Any?
) : Processor() {

    /**
     * Upstream failures pass through unchanged; a success has its inner result run through
     * transform and is rewrapped in the upstream success type.
     */
    override fun invoke(
        success: ProcessorSuccess,
        authenticator: Authenticator,
        context: Context,
        callback: ProcessorCallback
    ): Disposable {
        // Returned to the caller; once it is disposed, later upstream results are dropped instead
        // of reaching callback.
        val composite = CompositeDisposable()

        composite += upstream(success, authenticator, context) { result ->
            if (!composite.isDisposed) {
                // Transform our `Either` to be a success of values.
                val mapped: Either<Throwable, Either<Throwable, Any?>> = try {
                    val unwrapped: Either<Throwable, Any?> = when (result) {
                        is Right -> Right(result.value.result)
                        is Left -> result
                    }
                    val attempt: Either<Throwable, Either<Throwable, Any?>> = try {
                        Right(
                            when (unwrapped) {
                                is Right -> Right(transform(authenticator, unwrapped.value))
                                is Left -> unwrapped
                            }
                        )
                    } catch (e: Throwable) {
                        // A throwing transform lands here, is rethrown just below and becomes Left
                        // again in the outer catch, so a transform failure reaches callback as
                        // Left.
                        Left(e)
                    }
                    when (attempt) {
                        is Left -> throw attempt.value
                        is Right -> Right(attempt.value)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }

                val flattened: Either<Throwable, Any?> = when (mapped) {
                    is Left -> mapped
                    is Right -> mapped.value
                }

                // When we have a `Right` result, transform it back into resulting type from the
                // last operator.
                val output: Either<Throwable, Any?> = when (flattened) {
                    is Left -> flattened
                    is Right -> result.wrapValue(flattened.value)
                }

                // flattened is Right only when result was Right, so wrapValue always acts on an
                // upstream success.
                callback(output)
            }
        }

        return composite
    }
}
