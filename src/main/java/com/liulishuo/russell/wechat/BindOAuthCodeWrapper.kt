/*
 * Runs another processor and, on success, casts its result to SendAuthResp and builds a
 * BindOAuthProcessor from it and BindOAuthCode; that processor object, not its output, is the
 * value handed on. Inner failures and any exception from the casts or the constructor reach the
 * callback as Left. Nothing is delivered once the returned composite is disposed.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.BindOAuthCode
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

class BindOAuthCodeWrapper(
    private val processor: Processor<Any?, Any?>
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
                    // A result that is not a SendAuthResp throws ClassCastException here and
                    // becomes Left(e); a Left result passes through unchanged, nested one level
                    // deeper as Right(Left).
                    val request: Either<Throwable, Any?> = try {
                        Right(
                            when (result) {
                                is Right -> Right(BindOAuthProcessor(BindOAuthCode as Processor<Any?, Any?>, result.value as SendAuthResp))
                                is Left -> result
                            }
                        )
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    // A Left request is rethrown so the outer catch turns it into Left; otherwise
                    // outcome holds the nested Either, which the flattening below unwraps to
                    // Right(processor) or Left(error).
                    when (request) {
                        is Left -> throw request.value
                        is Right -> Right(request.value as Either<Throwable, Any?>)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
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
        // The inner handle exists only after processor returns, so it is added afterward; the
        // callback's isDisposed check reads this composite, the object callers hold.
        wrapDisposable.addOrRun(disposable)
        return wrapDisposable
    }
}
