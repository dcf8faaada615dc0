/*
 * Turns a two-part bind parameter into a mobile-number bind request and passes it on to the next
 * processor. The request combines the pair with this operator's session. If the request cannot be
 * built, the failure goes to the callback and the next processor is not called.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class BindMobileOperator<R>(private val outer: Processor<BindFinal, R>, private val session: BindMobileSession) : Processor<BindParams, R>() {

    override fun invoke(input: ProcessorSuccess<BindParams>, authenticator: Authenticator, context: Context, callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit): () -> Unit {
        // Destructuring the pair and building the request both sit inside the try, so anything
        // either one throws becomes a Left.
        var step1Result: Either<Throwable, BindFinal> = try {
            val (first, second) = input.result
            Right(BindFinal(BindFinal.BindTarget.Mobile(session.mobile), first, session.session, second))
        } catch (e: Throwable) {
            Left(e)
        }
        // Failures are reported as processor errors carrying the input's descriptors
        if (step1Result is Left) {
            step1Result = Left(ProcessorException.wrapWithDescriptors(step1Result.value, input.descriptors))
        }

        return when (step1Result) {
            is Right -> outer.invoke(input.withResult(step1Result.value), authenticator, context, callback)
            is Left -> {
                callback(Left(step1Result.value))
                // Nothing was started on the failure path, so the returned handle has nothing to
                // cancel.
                noOp
            }
        }
    }

}
