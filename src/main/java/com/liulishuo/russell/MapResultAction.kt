package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal class MapResultAction(private val processor: Processor, private val mapper: (Authenticator, Any?) -> Any?) : Processor() {
    override fun invoke(p1: ProcessorSuccess,
                        p2: Authenticator,
                        p3: Context,
                        p4: (Either<Throwable, ProcessorSuccess>) -> Unit): () -> Unit {
        val finish = l@ { e: Either<Throwable, ProcessorSuccess> ->
            p4(e)
            return@l noOp
        }

        // Exceptions from mapper become a Left rather than escaping invoke.
        var mapped: Either<Throwable, Any?> = try {
            val input = p1.result
            Right(mapper(p2, input))
        } catch (e: Throwable) {
            Left(e)
        }

        // Only mapper failures are wrapped with descriptors. The next processor is then skipped.
        if (mapped is Left) {
            val error = mapped.value
            val wrapped = ProcessorException.wrapWithDescriptors(error, p1.descriptors)
            mapped = Left(wrapped)
        }
        // A failure calls p4 synchronously and returns a no-op disposable. A success hands the
        // mapped value to processor.
        return when (mapped) {
            is Left -> finish(Left(mapped.value))
            is Right -> processor(p1.withResult(mapped.value), p2, p3, p4)
        }
    }
}
