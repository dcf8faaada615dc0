package com.liulishuo.russell

import android.content.Context
import android.os.Looper
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

interface Authenticator: ApiConfig {

    /**
     * Runs the processor hosted by the receiver, starting from the given upstream descriptors.
     */
    fun <A : ProcessorHost<A, B>, B> A.process(upstream: List<ProcessorDescriptor>, android: Context, callback: (Either<Throwable, ProcessorSuccess<B>>) -> Unit): () -> Unit {
        // The receiver serves as both the processor source and its own input, and the given
        // upstream is passed through unchanged.
        return processor.invoke(ProcessorSuccess(upstream, this), this@Authenticator, android, callback)
    }

    /**
     * Runs the processor on the input and reports only its result.
     */
    fun <T,R> Processor<T,R>.process(input: T, android: Context, callback: (Either<Throwable, R>) -> Unit): () -> Unit {
        // Starts with an empty upstream and forwards only the result; a Left goes to the callback
        // as is.
        return this.invoke(ProcessorSuccess(listOf(), input), this@Authenticator, android) {
            callback(when (it) {
                is Right -> Right(it.value.result)
                is Left -> it
            })
        }
    }

    /**
     * Refreshes the given tokens. The callback is always invoked on the main thread.
     */
    fun Context.renew(accessToken: String, refreshToken: String, callback: (Either<Throwable, AuthenticationResult>) -> Unit): () -> Unit {
        return InitiateRefreshToken(accessToken, refreshToken).process(listOf(), this) {
            // Already on the main thread, so the callback runs at once without posting.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback(when (it) {
                    is Right -> Right(it.value.result)
                    is Left -> Left(it.value)
                })
            } else {
                // Posting to the main looper is what keeps the main-thread promise when the
                // processor finishes elsewhere.
                mainLooperHandler.post {
                    callback(when (it) {
                        is Right -> Right(it.value.result)
                        is Left -> Left(it.value)
                    })
                }
            }
        }
    }

    /**
     * Reports the given tokens as they are while they have not expired, otherwise renews them.
     * The Boolean passed to the callback tells whether a renewal was done.
     */
    fun Context.withToken(accessToken: String, refreshToken: String, expiresAtSec: Long, callback: (Either<Throwable, AuthenticationResult>, Boolean) -> Unit): () -> Unit {
        // Compared in whole seconds with a strict check: expiresAtSec 1000 at 1000999 ms gives
        // 1000, so the token is treated as expired and renewed.
        if (expiresAtSec > System.currentTimeMillis() / 1000) {
            // This branch calls back at once on the caller's thread, not always the main thread.
            callback(Right(AuthenticationResult(mapOf("accessToken" to accessToken, "refreshToken" to refreshToken, "expiresAtSec" to expiresAtSec.toString()))), false)
            // Nothing was started, so the returned canceller does nothing.
            return noOp
        } else {
            return renew(accessToken, refreshToken) {
                callback(it, true)
            }
        }
    }

    /**
     * Runs the processor on the input with an empty upstream and reports the whole processor success.
     */
    fun <T, R> Processor<T,R>.startFresh(input: T, android: Context, callback: (Either<Throwable,ProcessorSuccess<R>>) -> Unit) : () -> Unit {
        return this.invoke(ProcessorSuccess(listOf(), input), this@Authenticator, android) {
            callback(it)
        }
    }

    companion object {
        var sandboxEnabled = false

        /** Whether RetryableBuilder.invoke() wraps built processors in its error-handling chain. */
        var errorHandlingEnabled = false

        fun urlFor(sandbox: Boolean) =
            if (sandbox) {
                "http://dev-account.auth.example"
            } else {
                "https://account.auth.example"
            }

    }

}
