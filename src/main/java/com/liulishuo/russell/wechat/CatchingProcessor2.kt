/*
 * Guards a pipeline step: transform runs first on the current result, with the authenticator as
 * receiver, and any Throwable it raises is reported through callback after descriptor wrapping.
 * Only a successful transform starts delegate, and the canceller that delegate returns becomes
 * this step's canceller.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

class CatchingProcessor2(
  private val delegate: Processor<Any?, Any?>,
  private val transform: Authenticator.(Any?) -> Any?
) : Processor<Any?, Any?>() {
  override fun invoke(
    success: ProcessorSuccess<Any?>,
    authenticator: Authenticator,
    context: Context,
    callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
  ): () -> Unit {
    val wrapped = { it: Either<Throwable, ProcessorSuccess<Any?>> ->
      callback(it)
      noOp
    }

    // Throwable, not Exception, is caught, so errors thrown by transform also end up as a Left.
    val attempt: Either<Throwable, Any?> = try {
      Right(transform(authenticator, success.result))
    } catch (e: Throwable) {
      Left(e)
    }

    // Failures are tagged with the descriptors of the current step
    val result: Either<Throwable, Any?> = when (attempt) {
      is Right -> attempt
      is Left -> Left(ProcessorException.wrapWithDescriptors(attempt.value, success.descriptors))
    }

    // The failure is reported synchronously, before invoke returns.
    return when (result) {
      is Left -> wrapped(Left(result.value))
      is Right -> delegate.invoke(success.withResult(result.value), authenticator, context, callback)
    }
  }
}
