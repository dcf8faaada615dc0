/*
 * Runs another processor and sends its outcome, success or failure, through a caller-supplied
 * transform before delivering it. A Left from transform is passed on directly, and a Right is
 * wrapped into the inner success with wrapValue. An exception from transform arrives as Left, and
 * disposing the returned composite stops any later delivery.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

class TransformResultWrapper(
    private val processor: Processor<Any?, Any?>,
    private val transform: (Authenticator, Either<Throwable, Any?>) -> Either<Throwable, Any?>
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): Disposable {
        val wrapDisposable = CompositeDisposable()
        val disposable = processor(success, authenticator, context) { inner ->
            if (!wrapDisposable.isDisposed) {
                val outcome: Either<Throwable, Any?> = try {
                    val result: Either<Throwable, Any?> = when (inner) {
                        is Right -> Right(inner.value.result)
                        is Left -> inner
                    }
                    // transform receives failures as well, so it can turn a Left into a value or a
                    // success like Right(5) into Left(e).
                    Right(transform(authenticator, result))
                } catch (e: Throwable) {
                    Left(e)
                }
                // outcome holds the transform's Either whenever transform returned, so unwrapping
                // it gives, for example, Right(6) for a transform mapping 5 to 6, or Left(e) if it
                // threw.
                val flattened: Either<Throwable, Any?> = when (outcome) {
                    is Left -> outcome
                    is Right -> outcome.value as Either<Throwable, Any?>
                }
                // wrap
                val wrapped: Either<Throwable, ProcessorSuccess<Any?>> = when (flattened) {
                    is Left -> flattened
                    is Right -> inner.wrapValue(flattened.value)
                }
                callback(wrapped)
            }
        }
        wrapDisposable.addOrRun(disposable)
        return wrapDisposable
    }
}
