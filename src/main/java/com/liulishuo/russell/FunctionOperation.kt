/*
 * Adapts a plain function into a processor step: the function maps the incoming result, and the
 * next processor continues with it. A throw from the function ends the chain at the callback
 * instead of escaping invoke.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class FunctionOperation<T, U, R>(
  private val processor: Processor<U, R>,
  private val function: (Authenticator, T) -> U
) : Processor<T, R>() {
  override fun invoke(
    p1: ProcessorSuccess<T>,
    p2: Authenticator,
    p3: Context,
    p4: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
  ): () -> Unit {
    val complete = { result: Either<Throwable, ProcessorSuccess<R>> ->
      p4(result)
      noOp
    }
    val caught: Either<Throwable, U> = try {
      Right(function(p2, p1.result))
    } catch (e: Throwable) {
      Left(e)
    }
    // A failure carries the descriptors of the steps so far.
    val wrapped: Either<Throwable, U> = when (caught) {
      is Right -> caught
      is Left -> Left(
        ProcessorException.wrapWithDescriptors(
          caught.value,
          p1.descriptors
        )
      )
    }
    // On failure the callback fires right away and the returned canceller does nothing; on success
    // cancelling is left to the function the next processor returns.
    return when (wrapped) {
      is Left -> complete(Left(wrapped.value))
      is Right -> processor(
        p1.withResult(wrapped.value),
        p2,
        p3,
        p4
      )
    }
  }

}
