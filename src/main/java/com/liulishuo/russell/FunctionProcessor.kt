/*
 * Lifts a plain function into a processor step. The function gets the authenticator and the
 * previous result, and on success outer continues from previous.withResult. Any throwable is
 * wrapped with the previous descriptors, so the failure shows the chain of steps. It is then
 * delivered synchronously, and a no-op cancel handle is returned.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class FunctionProcessor<A, R, B>(
    val outer: Processor<R, B>,
    val function: (Authenticator, A) -> R
) : Processor<A, B>() {
  override fun invoke(
      previous: ProcessorSuccess<A>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<B>>) -> Unit
  ): () -> Unit {
    // Reports a result immediately and returns noOp, since no asynchronous work exists to cancel.
    val l = fun(result: Either<Throwable, ProcessorSuccess<B>>): () -> Unit {
      callback(result)
      return noOp
    }

    // Catching Throwable turns every failure of function, errors included, into a Left rather than
    // letting it escape invoke.
    val attempt: Either<Throwable, R> = try {
      Right(function(authenticator, previous.result))
    } catch (e: Throwable) {
      Left(e)
    }
    val wrapped: Either<Throwable, R> = when (attempt) {
      is Right -> attempt
      is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, previous.descriptors))
    }
    return when (wrapped) {
      is Left -> l(Left(wrapped.value))
      is Right -> outer(previous.withResult(wrapped.value), authenticator, context, callback)
    }
  }
}
