package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

/**
 * Maps the input result before the wrapped processor runs, the reverse order of MapOnSuccess.
 */
class ResultFlatMapper(
    private val processor: Processor<Any?, Any?>,
    private val mapResult: (Authenticator, Any?) -> Any?,
) : Processor<Any?, Any?>() {
    override fun invoke(
        input: ProcessorSuccess<Any?>,
        authenticator: Authenticator,
        context: Context,
        callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit,
    ): Disposable {
        // mapResult runs synchronously inside invoke, and anything it throws becomes Left.
        val res: Either<Throwable, Any?> = try {
            Right(mapResult(authenticator, input.result))
        } catch (e: Throwable) {
            Left(e)
        }
        val mapped: Either<Throwable, Any?> = when (res) {
            is Right -> res
            is Left -> Left(ProcessorException.wrapWithDescriptors(res.value, input.descriptors))
        }
        return when (mapped) {
            is Left -> {
                // callback fires before invoke returns, and no work was started, so nothing needs
                // disposing.
                callback(Left(mapped.value))
                noOp
            }
            is Right -> processor(input.withResult(mapped.value),
                authenticator,
                context,
                callback)
        }
    }
}
