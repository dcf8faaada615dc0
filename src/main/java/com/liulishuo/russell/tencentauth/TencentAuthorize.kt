/*
 * Runs the wrapped processor and, on success, casts its result to QQAuthResp, stores that token,
 * expiry and openId on the shared Tencent instance, and passes on a TencentAccountProcessor built
 * from it as the new success value. A failure from the wrapped processor, or any throw during this
 * mapping, reaches the callback as a Left. A CompositeDisposable holds the wrapped call's disposer
 * and is returned as this call's disposer.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue
import com.tencent.tauth.Tencent

/**
 * Applies the QQ authorization result to [tencent] and continues with a [TencentAccountProcessor].
 */
class TencentAuthorize(
    private val processor: Processor<Any?, Any?>,
    private val tencent: Tencent
) : Processor<Any?, Any?>() {

    override fun invoke(
        success: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
    ): () -> Unit {
        val disposable = CompositeDisposable()

        disposable.addOrRun(processor.invoke(success, authenticator, context) {
            // After disposal the callback is never called, and the Tencent instance is left
            // unchanged.
            if (disposable.isDisposed) return@invoke
            // Any failure while mapping the result is reported as a Left
            val mapped = try {
                when (it) {
                    is Right -> {
                        // A result of any other type throws here, before Tencent is touched, and
                        // the catch below turns that into a Left.
                        val rawValue = it.value.result as QQAuthResp
                        tencent.setAccessToken(rawValue.accessToken, rawValue.expiresIn)
                        tencent.openId = rawValue.openId
                        Right(TencentAccountProcessor(authOperation as Processor<Any?, Any?>, rawValue))
                    }
                    is Left -> it
                }
            } catch (e: Throwable) {
                Left(e)
            }
            val output: Either<Throwable, ProcessorSuccess<Any?>> = when (mapped) {
                is Right -> it.wrapValue(mapped.value)
                is Left -> mapped
            }

            // Only the mapping is guarded, so an exception thrown by callback itself propagates
            // and is not turned into a Left.
            callback(output)
        })

        return disposable
    }
}
