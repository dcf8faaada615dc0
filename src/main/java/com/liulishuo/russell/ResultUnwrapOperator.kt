/*
 * Strips the WithGeetest wrapper off the incoming result and feeds the inner
 * RequestVerificationCode to the upstream processor through success.withResult. If extracting the
 * value fails, the exception is wrapped with the success's descriptors and reported through the
 * callback, and upstream is never called.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal class ResultUnwrapOperator<R>(private val upstream: Processor<RequestVerificationCode, R>) : Processor<WithGeetest<RequestVerificationCode>, R>() {

  override fun invoke(success: ProcessorSuccess<WithGeetest<RequestVerificationCode>>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit): () -> Unit {
    // Reports a failure immediately and returns noOp as the handle, because in that case nothing
    // was started that could be cancelled.
    val fallback: (Either<Throwable, ProcessorSuccess<R>>) -> () -> Unit = {
      callback(it)
      noOp
    }
    val value: Either<Throwable, RequestVerificationCode> = try {
      // A result that is not a WithGeetest, or whose value is not a RequestVerificationCode,
      // fails a cast here and becomes a Left.
      Right(success.result.value)
    } catch (e: Throwable) {
      Left(e)
    }
    val result: Either<Throwable, RequestVerificationCode> = when (value) {
      is Right -> value
      is Left -> Left(ProcessorException.wrapWithDescriptors(value.value, success.descriptors))
    }

    return when (result) {
      is Left -> fallback(Left(result.value))
      is Right -> upstream(success.withResult(result.value), authenticator, context, callback)
    }
  }
}
