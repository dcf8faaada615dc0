/*
 * Turns a code string into a ResetPasswordCode and hands it to the next processor. The code is
 * joined with the session, uid and sign-up flag of an earlier ResetPasswordWithoutCode.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class ResetPasswordCodeOperation<R>(
  private val processor: Processor<ResetPasswordCode, R>,
  private val resetPassword: ResetPasswordWithoutCode
) : Processor<String, R>() {
  override fun invoke(
    p1: ProcessorSuccess<String>,
    p2: Authenticator,
    p3: Context,
    p4: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
  ): () -> Unit {
    val complete = { result: Either<Throwable, ProcessorSuccess<R>> ->
      p4(result)
      noOp
    }
    // A throw while building the code becomes a Left, so it is reported through p4 instead of
    // escaping invoke.
    val caught: Either<Throwable, ResetPasswordCode> = try {
      Right(
        ResetPasswordCode(resetPassword.session, resetPassword.uid, p1.result,
          resetPassword.isSignUp)
      )
    } catch (e: Throwable) {
      Left(e)
    }
    // A failure carries the descriptors of the steps so far.
    val wrapped: Either<Throwable, ResetPasswordCode> = when (caught) {
      is Right -> caught
      is Left -> Left(
        ProcessorException.wrapWithDescriptors(
          caught.value,
          p1.descriptors
        )
      )
    }
    // A failure reports through p4 at once and returns a no-op canceller; success passes p4
    // unchanged to the next processor.
    return when (wrapped) {
      is Left -> complete(Left(wrapped.value))
      is Right -> processor(p1.withResult(wrapped.value), p2, p3, p4)
    }
  }
}
