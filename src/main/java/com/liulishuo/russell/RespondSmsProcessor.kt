/*
 * Completes an SMS reply by pairing the previous step's String result with mobile, sign-up flag
 * and session copied from respondSmsWithoutCode. The resulting RespondSms is passed to outer. If
 * building it throws, the throwable is wrapped with the previous descriptors and delivered to
 * callback at once, and a no-op cancel handle is returned. On success the descriptors carry over
 * through withResult.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class RespondSmsProcessor<B>(
    val outer: Processor<RespondSms, B>,
    val respondSmsWithoutCode: RespondSMSWithoutCode
) : Processor<String, B>() {
  override fun invoke(
      previous: ProcessorSuccess<String>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<B>>) -> Unit
  ): () -> Unit {
    val l = fun(result: Either<Throwable, ProcessorSuccess<B>>): () -> Unit {
      callback(result)
      return noOp
    }

    // Argument order matters: mobile, isSignUp and session come first and the previous step's
    // string goes last.
    val attempt: Either<Throwable, RespondSms> = try {
      Right(
          RespondSms(
              respondSmsWithoutCode.mobile,
              respondSmsWithoutCode.isSignUp,
              respondSmsWithoutCode.session,
              previous.result
          )
      )
    } catch (e: Throwable) {
      Left(e)
    }
    val wrapped: Either<Throwable, RespondSms> = when (attempt) {
      is Right -> attempt
      is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, previous.descriptors))
    }
    // On success outer's own cancel handle is returned, so cancelling this step also cancels the
    // work downstream.
    return when (wrapped) {
      is Left -> l(Left(wrapped.value))
      is Right -> outer(previous.withResult(wrapped.value), authenticator, context, callback)
    }
  }
}
