/*
 * Builds a SetPassword from the input's pin and token plus the session held by this instance, then
 * hands it to next with the same descriptors. If building fails, callback gets a Left wrapped with
 * the input's descriptors.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class SetPasswordProcessor<R>(
    private val next: Processor<SetPassword, R>,
    private val session: BindFinal.Response.SetPasswordSession
) : Processor<SetPasswordParams, R>() {
    override fun invoke(
        input: ProcessorSuccess<SetPasswordParams>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
    ): () -> Unit {
        val x: Either<Throwable, SetPassword> = try {
            val (pin, token) = input.result
            Right(SetPassword(pin, session.session, token))
        } catch (e: Throwable) {
            Left(ProcessorException.wrapWithDescriptors(e, input.descriptors))
        }
        return when (x) {
            is Left -> {
                callback(Left(x.value))
                // No downstream work was started, so there is nothing to cancel.
                noOp
            }
            is Right -> {
                // next's canceller is returned, so cancelling this processor reaches whatever next
                // started.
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
