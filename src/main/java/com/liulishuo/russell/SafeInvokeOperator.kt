package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

/**
 * Transform runs before outer, and its return value replaces the result handed on to outer.
 */
class SafeInvokeOperator(private val outer: Processor, private val transform: (Authenticator, Any) -> Any) : Processor() {

    override fun invoke(input: ProcessorSuccess, authenticator: Authenticator, context: Context, callback: (Either<Any>) -> Unit): Disposable {
        var step1Result: Either<Any> = try {
            Right<Any>(transform(authenticator, input.result))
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
                // On failure outer never runs. The callback fires at once and a no-op handle is
                // returned.
                callback(Left(step1Result.value))
                noOp
            }
        }
    }

}
