/*
 * Adapts a processor that yields a verification-code request and its challenge into one that
 * yields a BindMobileSession. The inner outcome is mapped inside a single try block: a Left passes
 * through, an SmsCode challenge becomes a session, and any other challenge or thrown error becomes
 * a Left. The inner callback and the returned canceller share one CompositeDisposable, so an
 * outcome that arrives after disposal is dropped.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class DisposableProcessor<T>(
    private val next: Processor<T, Pair<RequestVerificationCode, RequestVerificationCode.Challenge>>
) : Processor<T, BindMobileSession>() {
    override fun invoke(
        input: ProcessorSuccess<T>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<BindMobileSession>>) -> Unit
    ): () -> Unit {
        val composite = CompositeDisposable()
        // Once the composite is disposed, the inner outcome is discarded and the callback is not
        // called at all, not even with a Left.
        val disposable = next(input, authenticator, context) { inner ->
            if (!composite.isDisposed) {
                val x: Either<Throwable, BindMobileSession> = try {
                    val results: Either<Throwable, Pair<RequestVerificationCode, RequestVerificationCode.Challenge>> =
                        when (inner) {
                            is Right -> Right(inner.value.result)
                            is Left -> inner
                        }
                    when (results) {
                        is Right -> {
                            val (requestVerificationCode, challenge) = results.value
                            // Only SmsCode challenges are accepted. Other challenge types
                            // throw IllegalArgumentException, which is caught and reported as
                            // Left.
                            require(challenge is RequestVerificationCode.Challenge.SmsCode) {
                                "${challenge.typeName()} is not supported when binding mobile"
                            }
                            // The session comes from the challenge and the target from the
                            // request, so a challenge with session s and a request with target t
                            // give BindMobileSession(s, t).
                            Right(BindMobileSession(challenge.session, requestVerificationCode.target))
                        }
                        is Left -> results
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                callback(
                    when (x) {
                        is Left -> x
                        is Right -> inner.wrapValue(x.value)
                    }
                )
            }
        }
        return composite.apply { addOrRun(disposable) }
    }
}
