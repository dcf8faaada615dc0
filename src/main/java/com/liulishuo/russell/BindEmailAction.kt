/*
 * Builds a BindFinal request from the previous step's two-part result, plus the email and session
 * in the BindEmailSession, and passes it to the next processor. If building the request throws,
 * the error is wrapped with the incoming descriptors and reported at once, and the returned cancel
 * handle is a no-op; otherwise the handle is the next processor's own.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal class BindEmailAction<R>(private val processor: Processor<BindFinal, R>,
                               private val session: BindEmailSession): Processor<BindParams, R>() {
    override fun invoke(p1: ProcessorSuccess<BindParams>,
                        p2: Authenticator,
                        p3: Context,
                        p4: (Either<Throwable, ProcessorSuccess<R>>) -> Unit): () -> Unit {
        val finish = l@ { e: Either<Throwable, ProcessorSuccess<R>> ->
            p4(e)
            return@l noOp
        }
        var request: Either<Throwable, BindFinal> = try {
            val it = p1.result
            // Destructuring sits inside the try, so a throw from the result's components becomes a
            // Left instead of escaping.
            val (first, second) = it
            val target = BindFinal.BindTarget.Email(session.email)
            Right(BindFinal(target, first, session.session, second))
        } catch (e: Throwable) {
            Left(e)
        }

        if (request is Left) {
            val error = request.value
            val wrapped = ProcessorException.wrapWithDescriptors(error, p1.descriptors)
            request = Left(wrapped)
        }
        return when (request) {
            is Left -> finish(Left(request.value))
            is Right -> processor(p1.withResult(request.value), p2, p3, p4)
        }
    }
}
