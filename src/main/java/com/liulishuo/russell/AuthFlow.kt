/*
 * Chains onto a processor that yields an InitiatePassword request with its response, and turns
 * that pair into a ResetPasswordWithoutCode built from the response session and the request's uid
 * and sign-up flag. The inner processor's callback is the only path data takes. There, the result
 * is unwrapped, converted, flattened and rewrapped before it reaches the caller. The returned
 * disposable holds the inner cancel handle, and once it is disposed, results are no longer
 * delivered.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class AuthFlow<T>(
    private val processor: Processor<T, Pair<InitiatePassword, InitiatePassword.Response>>
) : Processor<T, ResetPasswordWithoutCode>() {
    override fun invoke(value: ProcessorSuccess<T>, platformConfig: Authenticator, context: Context,
                        callback: (Either<Throwable, ProcessorSuccess<ResetPasswordWithoutCode>>) -> Unit): () -> Unit {
        val tempDisposable = CompositeDisposable()
        tempDisposable.addOrRun(processor.invoke(value, platformConfig, context) { inner ->
            if (!tempDisposable.isDisposed) {
                // execute nested callback with previous result
                val converted: Either<Throwable, Either<Throwable, ResetPasswordWithoutCode>> = try {
                    val previous: Either<Throwable, Pair<InitiatePassword, InitiatePassword.Response>> =
                        when (inner) {
                            is Right -> Right(inner.value.result)
                            is Left -> inner
                        }
                    // Any exception from building the result becomes a Left here. It is rethrown
                    // below and caught by the outer try, so failures reach the callback as Left(e)
                    // instead of escaping it.
                    val attempt: Either<Throwable, Either<Throwable, ResetPasswordWithoutCode>> = try {
                        Right(when (previous) {
                            is Right -> {
                                val (request, response) = previous.value
                                // For example, request uid "u1" with isSignUp true and response
                                // session "s" give ResetPasswordWithoutCode("s", "u1", true).
                                Right(ResetPasswordWithoutCode(response.session, request.uid, request.isSignUp))
                            }
                            is Left -> previous
                        })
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
                val flattened: Either<Throwable, ResetPasswordWithoutCode> = when (converted) {
                    is Left -> converted
                    is Right -> converted.value
                }
                // A success goes through inner.wrapValue, so the outgoing ProcessorSuccess is
                // derived from the inner one. A Left passes through unchanged.
                callback(when (flattened) {
                    is Left -> flattened
                    is Right -> inner.wrapValue(flattened.value)
                })
            }
        })
        return tempDisposable
    }
}
