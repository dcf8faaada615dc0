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
internal class MapResultOperator(
    private val upstream: Processor,
    private val transform: (Authenticator, Any?) -> Any?
) : Processor() {

    /**
     * Applies transform to the value inside an upstream success and rewraps it; an upstream Left
     * is forwarded untouched.
     */
    override fun invoke(
        success: ProcessorSuccess,
        authenticator: Authenticator,
        context: Context,
        callback: ProcessorCallback
    ): Disposable {
        // Disposing the returned composite stops any later upstream result from reaching callback.
        val compositeDisposable = CompositeDisposable()

        compositeDisposable += upstream(success, authenticator, context) { result ->
            if (!compositeDisposable.isDisposed) {
                // Transform our `Either` to be a success of values.
                val mapped: Either<Throwable, Either<Throwable, Any?>> = try {
                    val unwrapped: Either<Throwable, Any?> = when (result) {
                        is Right -> Right(result.value.result)
                        is Left -> result
                    }
                    // Exceptions from transform become Left(e) here; the when below rethrows them,
                    // so the outer catch yields Left(e) once more.
                    val attempt: Either<Throwable, Either<Throwable, Any?>> = try {
                        Right(
                            when (unwrapped) {
                                is Right -> Right(transform(authenticator, unwrapped.value))
                                is Left -> unwrapped
                            }
                        )
                    } catch (e: Throwable) {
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

                // Carries a Right only if the upstream result was Right, so wrapValue is applied
                // to a success.
                callback(output)
            }
        }

        return compositeDisposable
    }
}
