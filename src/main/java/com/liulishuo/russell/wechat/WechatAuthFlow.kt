/*
 * Runs next, which must yield a pair of WechatInit and IWXAPI, builds the API's auth flow and
 * delivers it wrapped in an AuthFlowWrapper that carries the WechatInit. Running that delivered
 * processor later runs the auth flow and wraps its resulting processor in an AuthStateChecker.
 * Errors from next are forwarded unchanged, while any failure in the cast or in createAuthFlow is
 * caught and reported as a Left rather than thrown out of the callback. Cancelling the returned
 * CompositeDisposable suppresses output from a late callback.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue
import com.tencent.mm.opensdk.openapi.IWXAPI

class WechatAuthFlow(
    private val next: Processor<Any?, Any?>
) : Processor<Any?, Any?>() {

    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        onOutput: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()
        // The isDisposed check drops results that arrive after the caller has cancelled.
        disposable addOrRun next.invoke(input, authenticator, context) { inner ->
            if (!disposable.isDisposed) {
                val nested: Either<Throwable, Either<Throwable, Any?>> = try {
                    val result: Either<Throwable, Any?> = when (inner) {
                        is Right -> Right(inner.value.result)
                        is Left -> inner
                    }
                    val wrapped: Either<Throwable, Either<Throwable, Any?>> = try {
                        Right(
                            when (result) {
                                is Right -> {
                                    // the (WechatInit, IWXAPI) pair yielded by next becomes the WeChat auth flow
                                    val (wechatInit, api) = @Suppress("UNCHECKED_CAST") (result.value as Pair<WechatInit, IWXAPI>)
                                    // A non-Pair value or a failure in createAuthFlow throws here
                                    // and is caught, reaching onOutput as a Left.
                                    val realFlow = api.createAuthFlow()
                                    Right(AuthFlowWrapper(realFlow as Processor<Any?, Any?>, wechatInit))
                                }
                                is Left -> result
                            }
                        )
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    // Rethrowing a Left lets the outer catch convert it, so both failure paths end
                    // in the same Left shape.
                    when (wrapped) {
                        is Left -> throw wrapped.value
                        is Right -> Right(wrapped.value)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                val out: Either<Throwable, Any?> = when (nested) {
                    is Left -> nested
                    is Right -> nested.value
                }
                onOutput(
                    when (out) {
                        is Left -> out
                        is Right -> inner.wrapValue(out.value)
                    }
                )
            }
        }

        return disposable
    }

}
