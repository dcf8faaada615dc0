package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class SetPasswordProcessor(
    private val next: Processor<Any, Any>,
    private val session: BindFinal.Response.SetPasswordSession
) : Processor<Any, Any>() {
    override fun invoke(
        input: ProcessorSuccess<Any>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any>>) -> Unit
    ): () -> Unit {
        val x: Either<Throwable, SetPassword> = try {
            // Any other result type fails the cast. That exception is caught below and wrapped
            // with the input descriptors.
            val (pin, token) = input.result as SetPasswordParams
            Right(SetPassword(pin, session.session, token))
        } catch (e: Throwable) {
            Left(ProcessorException.wrap(e, input.descriptors))
        }
        return when (x) {
            is Left -> {
                callback(Left(x.value))
                noOp
            }
            is Right -> {
                // Next gets the built SetPassword, and its cancel handle is handed back.
                next(
                    input.withResult(x.value),
                    authenticator,
                    context,
                    callback
                )
            }
        }
    }
}
