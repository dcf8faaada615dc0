package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Runs outer, then passes its result through transform. Transform sees failures as well as
 * successes, so it can turn a Left into a Right.
 */
class MapSuccessOperator(private val outer: Processor, private val transform: (Authenticator, Either<Any>) -> Either<Any>) : Processor() {

    override fun invoke(success: ProcessorSuccess, context: Authenticator, android: Context, callback: (Either<Any>) -> Unit): Disposable {
        val callbackDisposable = CompositeDisposable()

        // Results that arrive after the returned handle is disposed are dropped, and the callback
        // is not called.
        val outerDisposable = outer.invoke(success, context, android) { inner ->
            if (!callbackDisposable.isDisposed) {
                // Unwrap the outer result and transform it; anything thrown becomes a Left
                val step2Result = try {
                    val step1Result = when (inner) {
                        is Right -> Right<ProcessorSuccess>(inner.value.result)
                        is Left -> inner
                    }
                    transform(context, step1Result)
                } catch (e: Throwable) {
                    Left(e)
                }
                val step3Result = if (step2Result is Right) {
                    // Only a Right from transform is rewrapped with the original inner result. A
                    // Left goes to the callback as it is.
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
