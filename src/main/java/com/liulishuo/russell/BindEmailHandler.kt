/*
 * Adapts an upstream processor that yields a request and its verification challenge into one that
 * yields a BindEmailSession. When invoked, it starts upstream with the same arguments. The
 * upstream callback unwraps the result, checks the challenge, builds the session and passes it on.
 * Errors from upstream, from the check and from building the session all reach the caller's
 * callback as a Left. The CompositeDisposable it returns is the cancel handle; once it is
 * disposed, upstream results that arrive later are dropped without a callback.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.RequestVerificationCode.Challenge.VerifyCode
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

/**
 * Turns the upstream challenge into a BindEmailSession. Only a VerifyCode challenge can bind an
 * email; any other challenge fails the chain with a Left.
 */
internal class BindEmailHandler<T>(
        private val upstream: Processor<T, Pair<RequestVerificationCode, RequestVerificationCode.Challenge>>
):
        Processor<T, BindEmailSession>() {
    override fun invoke(success: ProcessorSuccess<T>,
                        context: Authenticator,
                        android: Context,
                        callback: (Either<Throwable, ProcessorSuccess<BindEmailSession>>) -> Unit):
            () -> Unit {
        // holder is created before upstream runs so that the callback below can check isDisposed;
        // upstream's own disposer is registered into it through addOrRun.
        val holder = CompositeDisposable()
        holder.addOrRun(
                upstream(
                        success,
                        context,
                        android,
                        { inner ->
                            if (!holder.isDisposed) {
                                // There are two nested try blocks. The inner one turns a throw
                                // from require or the constructor into a Left, and the when below
                                // rethrows it so the outer catch records it as a Left at the outer
                                // level.
                                val wrapped: Either<Throwable, Either<Throwable, BindEmailSession>> = try {
                                    // Strips the ProcessorSuccess wrapper to get the plain Pair,
                                    // and keeps an upstream Left as it is.
                                    val raw = when (inner) {
                                        is Right -> Right(inner.value.result)
                                        is Left -> inner
                                    }
                                    val bound: Either<Throwable, Either<Throwable, BindEmailSession>> = try {
                                        Right(when (raw) {
                                            is Right -> {
                                                val (baseSession, challenge) = raw.value
                                                // Throws IllegalArgumentException naming the
                                                // challenge type, for example when upstream yields a
                                                // SmsCode.
                                                require(challenge is VerifyCode) {
                                                    "${challenge.typeName()} is not supported when binding email"
                                                }
                                                // After require, challenge is smart-cast to
                                                // VerifyCode, so its session is combined with the
                                                // base request's target.
                                                val bindToken = BindEmailSession(
                                                        challenge.session,
                                                        baseSession.target
                                                )
                                                Right(bindToken)
                                            }
                                            is Left -> raw
                                        })
                                    } catch (t: Throwable) {
                                        Left(t)
                                    }
                                    when (bound) {
                                        is Left -> throw bound.value
                                        is Right -> Right(bound.value)
                                    }
                                } catch (t: Throwable) {
                                    Left(t)
                                }
                                // Collapses the two Either layers into one, so a Left from either
                                // level wins.
                                val flattened = when (wrapped) {
                                    is Left -> wrapped
                                    is Right -> wrapped.value
                                }
                                // Only a successful binding takes the Right branch, where
                                // inner.wrapValue builds the value handed to callback from the new
                                // session.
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
        // The returned holder is the cancel handle; once it reports isDisposed, the callback above
        // ignores upstream results.
        return holder
    }

}
