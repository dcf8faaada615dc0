/*
 * Adapts an upstream processor yielding a request and a challenge into one that yields the request
 * paired with its SmsCode challenge. Invoking it starts upstream with the same arguments. The
 * upstream callback unwraps the result, branches on the challenge type and calls the caller's
 * callback with either the wrapped pair or a Left. Upstream failures and any exception thrown
 * while matching also become a Left. Results arriving after the returned holder is disposed are
 * dropped.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.RequestVerificationCode.Challenge.Geetest
import com.liulishuo.russell.RequestVerificationCode.Challenge.VerifyCode
import com.liulishuo.russell.RequestVerificationCode.Challenge.SmsCode
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Narrows the upstream challenge to a SmsCode and keeps the base request alongside it.
 * VerifyCode and Geetest become Left errors instead of being passed on.
 */
internal class SmsCodeRequestHandler<T>(
        private val upstream: Processor<T, Pair<RequestVerificationCode, RequestVerificationCode.Challenge>>
): Processor<T, Pair<RequestVerificationCode, SmsCode>>() {
    override operator fun invoke(success: ProcessorSuccess<T>,
                                 context: Authenticator,
                                 android: Context,
                                 callback: (Either<Throwable, ProcessorSuccess<Pair<RequestVerificationCode, SmsCode>>>) -> Unit
    ): () -> Unit {
        // Created first so the upstream callback can read isDisposed; upstream's disposer goes
        // into it through addOrRun.
        val holder = CompositeDisposable()
        holder.addOrRun(
                upstream(
                        success,
                        context,
                        android,
                        { inner ->
                            if (!holder.isDisposed) {
                                // The outer Either holds exceptions thrown inside this block, and
                                // the inner one holds the expected failures chosen below.
                                val wrapped: Either<Throwable, Either<Throwable, Pair<RequestVerificationCode, SmsCode>>> = try {
                                    val raw = when (inner) {
                                        is Right -> Right(inner.value.result)
                                        is Left -> inner
                                    }
                                    Right(when (raw) {
                                        is Left -> raw
                                        is Right -> {
                                            // Destructures the Pair from upstream into the base
                                            // request and the challenge it returned.
                                            val (baseSession, challenge) = raw.value
                                            // For example, an upstream VerifyCode yields
                                            // Left(IllegalArgumentException), and a Geetest yields
                                            // Left(GeetestNotSupportedException) carrying that
                                            // challenge; only SmsCode passes through.
                                            when (challenge) {
                                                is SmsCode -> {
                                                    // Keeps the base request so that later steps still
                                                    // have it alongside the SMS challenge.
                                                    Right(baseSession to challenge)
                                                }
                                                is VerifyCode -> {
                                                    Left(IllegalArgumentException(
                                                            "got verify code when requesting sms code"
                                                    ))
                                                }
                                                is Geetest -> {
                                                    Left(GeetestNotSupportedException(
                                                            challenge
                                                    ))
                                                }
                                            }
                                        }
                                    })
                                } catch (t: Throwable) {
                                    Left(t)
                                }
                                // Merges the two layers, so a thrown error and a chosen Left both
                                // end up as a single Left.
                                val flattened = when (wrapped) {
                                    is Left -> wrapped
                                    is Right -> wrapped.value
                                }
                                // A Right here means upstream succeeded with an SmsCode, and
                                // inner.wrapValue builds the value the callback expects from the
                                // pair.
                                callback(
                                        when (flattened) {
                                            is Left -> flattened
                                            is Right -> inner.wrapValue(flattened.value)
                                        }
                                )

                            }

                        }
                )
        )
        // Returned as the cancel handle for this step and the upstream work registered in it.
        return holder
    }
}
