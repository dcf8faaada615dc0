package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal class ResultUnwrapOperator(private val upstream: Processor) : Processor() {

  override fun invoke(success: ProcessorSuccess,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Any?, Any?>) -> Unit): Disposable {
    val fallback: (Either<Any?, Any?>) -> Disposable = {
      callback(it)
      noOp
    }
    val value: Either<Any?, Any?> = try {
      // A result that is not a GeetestContext, or whose value is not a RequestVerificationCode,
      // fails a cast here and becomes a Left.
      Right((success.result as GeetestContext).value as RequestVerificationCode)
    } catch (e: Throwable) {
      Left(e)
    }
    val result: Either<Any?, Any?> = when (value) {
      is Right -> value
      is Left -> Left(wrapWithDescriptors(ProcessorException, value.value as Throwable, success.descriptors))
    }

    // On failure upstream is skipped and the callback runs before this method returns.
    return when (result) {
      is Left -> fallback(Left(result.value))
      is Right -> upstream(success.withResult(result.value), authenticator, context, callback)
    }
  }
}
