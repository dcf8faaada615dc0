/*
 * Turns a processor's result pair of a verification-code request and its SMS challenge into a
 * RespondSMSWithoutCode. The value is built from the request's target and sign-up flag and the
 * challenge's session.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.map
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class RespondSmsBinder<A>(
    private val processor: Processor<A, Pair<RequestVerificationCode, RequestVerificationCode.Challenge.SmsCode>>,
) : Processor<A, RespondSMSWithoutCode>() {
    override fun invoke(
        input: ProcessorSuccess<A>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<RespondSMSWithoutCode>>) -> Unit,
    ): Disposable {
        // The composite keeps the inner run so disposing the returned handle cancels it, and the
        // isDisposed check drops results that arrive late.
        val composite = CompositeDisposable()
        composite.addOrRun(
            processor(input, authenticator, context) { res ->
                if (!composite.isDisposed) {
                    // a failing mapping is passed on as Left
                    val mapped: Either<Throwable, RespondSMSWithoutCode> = try {
                        res.map { it.result }
                            .map {
                                // Example: a request for target X with isSignUp true and a
                                // challenge with session S yields RespondSMSWithoutCode(X, true,
                                // S).
                                val newRes =
                                    RespondSMSWithoutCode(it.first.target, it.first.isSignUp, it.second.session)
                                newRes
                            }
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    // A Left from the inner processor or from construction is forwarded as is; a
                    // Right is rewrapped in res so the success's other data is kept.
                    callback(
                        when (mapped) {
                            is Left -> mapped
                            is Right -> res.wrapValue(mapped.value)
                        }
                    )
                }
            }
        )
        return composite
    }
}
