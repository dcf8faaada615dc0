package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Maps successes only. A null from transform is still sent as a Right.
 */
class SafeMapOperator(private val outer: Processor, private val transform: (Authenticator, Any) -> Any?) : Processor() {

    override fun invoke(success: ProcessorSuccess, context: Authenticator, android: Context, callback: (Either<Any>) -> Unit): Disposable {
        val callbackDisposable = CompositeDisposable()

        // Results that arrive after the returned handle is disposed are dropped, and the callback
        // is not called.
        val outerDisposable = outer.invoke(success, context, android) { inner ->
            if (!callbackDisposable.isDisposed) {
                // Unwrap the outer result and map its value; anything thrown becomes a Left
                val step2Result = try {
                    val step1Result = when (inner) {
                        is Right -> Right<ProcessorSuccess>(inner.value.result)
                        is Left -> inner
                    }
                    // A Left from outer skips transform and reaches the callback unchanged.
                    if (step1Result is Right) {
                        Right(transform(context, step1Result.value))
                    } else {
                        step1Result
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                val step3Result = if (step2Result is Right) {
                    inner.wrapValue(step2Result.value)
                } else {
                    step2Result
                }
                callback(step3Result)
            }
        }

        // Disposing the returned handle also disposes the outer call.
        callbackDisposable += outerDisposable

        return callbackDisposable
    }

}
