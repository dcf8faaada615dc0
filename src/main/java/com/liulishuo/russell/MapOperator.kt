package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal class MapOperator(
    private val upstream: Processor,
    private val transform: (Authenticator, Any?) -> Any?
) : Processor() {

  override fun invoke(success: ProcessorSuccess,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Any?, Any?>) -> Unit
  ): Disposable {
    val fallback: (Either<Any?, Any?>) -> Disposable = {
      callback(it)
      noOp
    }
    val value: Either<Any?, Any?> = try {
      // An exception from transform does not escape; it becomes a ProcessorException wrapped with
      // success.descriptors.
      Right(transform(authenticator, success.result))
    } catch (e: Throwable) {
      Left(e)
    }
    val result: Either<Any?, Any?> = when (value) {
      is Right -> value
      is Left -> Left(wrapWithDescriptors(ProcessorException, value.value as Throwable, success.descriptors))
    }

    // Upstream only runs on success, with the transformed value as result; otherwise the callback
    // fires before this returns.
    return when (result) {
      is Left -> fallback(Left(result.value))
      is Right -> upstream(success.withResult(result.value), authenticator, context, callback)
    }
  }
}
