/*
 * Runs the wrapped bind processor and narrows its response to SetPasswordSession, which goes to
 * the result callback inside a ProcessorSuccess. Any other Response variant becomes an
 * IllegalArgumentException Left, and upstream failures pass through as they came. Results that
 * arrive once the returned composite is disposed are ignored.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

internal class DisposingAuthAction<T>(private val processor: Processor<T, BindFinal.Response>): Processor<T, BindFinal.Response.SetPasswordSession>() {
    override fun invoke(p1: ProcessorSuccess<T>,
                        p2: Authenticator,
                        p3: Context,
                        p4: (Either<Throwable, ProcessorSuccess<BindFinal.Response.SetPasswordSession>>) -> Unit): () -> Unit {
        val disposables = CompositeDisposable()
        disposables.addOrRun(processor(p1, p2, p3) l@ { it ->
            if (disposables.isDisposed) {
                return@l
            }
            val callback = p4
            var outcome: Either<Throwable, Any?> = try {
                val response: Either<Throwable, Any?> = when (it) {
                    is Left -> it
                    is Right -> Right(it.value.result)
                }
                val checked: Either<Throwable, Either<Throwable, Any?>> = try {
                    val session: Either<Throwable, Any?> = when (response) {
                        is Left -> response
                        is Right -> {
                            // This hard cast and the safe cast below sit inside the inner try. A
                            // value that is not a Response (ClassCastException) and a Response of
                            // the wrong variant both end up as a Left instead of crashing the
                            // callback.
                            val value = response.value as BindFinal.Response
                            val passwordSession = value as? BindFinal.Response.SetPasswordSession
                                ?: throw IllegalArgumentException("Illegal response from bind email")
                            Right(passwordSession)
                        }
                    }
                    Right(session)
                } catch (e: Throwable) {
                    Left(e)
                }
                when (checked) {
                    is Left -> throw checked.value
                    is Right -> Right(checked.value)
                }
            } catch (e: Throwable) {
                Left(e)
            }

            // Flattens the nested Either: Right(Right(session)) becomes Right(session) and
            // Right(Left(e)) becomes Left(e); a Left from a failed check is already flat.
            if (outcome is Right) {
                @Suppress("UNCHECKED_CAST")
                outcome = outcome.value as Either<Throwable, Any?>
            }
            if (outcome is Right) {
                outcome = it.wrapValue(outcome.value)
            }
            @Suppress("UNCHECKED_CAST")
            callback(outcome as Either<Throwable, ProcessorSuccess<BindFinal.Response.SetPasswordSession>>)
        })

        return disposables
    }
}
