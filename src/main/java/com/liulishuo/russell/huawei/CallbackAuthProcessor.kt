/*
 * Adapts a caller-supplied action into a processor step. The action runs synchronously on the
 * incoming request, and any exception it throws is wrapped with the input's descriptors. On
 * failure the wrapped error goes straight to next. On success the action's result replaces the
 * input's payload and control passes to inner.
 */
package com.liulishuo.russell.huawei

import android.content.Context
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

/**
 * Runs [action] on the input and passes its result on to [inner];
 * a failure is reported to the callback right away.
 */
class CallbackAuthProcessor(
  private val inner: Processor<Any?, AuthenticationResult>,
  private val action: (Authenticator, InitiateOAuthImplicitWithoutProvider) -> Any?
) : Processor<InitiateOAuthImplicitWithoutProvider, AuthenticationResult>() {
  override fun invoke(
    input: ProcessorSuccess<InitiateOAuthImplicitWithoutProvider>,
    authenticator: Authenticator,
    context: Context,
    next: (Either<Throwable, ProcessorSuccess<AuthenticationResult>>) -> Unit
  ): () -> Unit {
    val onFailure: (Either<Throwable, ProcessorSuccess<AuthenticationResult>>) -> () -> Unit = {
      next(it)
      noOp
    }
    // Catching Throwable means even errors thrown by action end up as a Left rather than escaping
    // invoke.
    var outcome: Either<Throwable, Any?> = try {
      Right(action(authenticator, input.result))
    } catch (e: Throwable) {
      Left(e)
    }
    if (outcome is Left) {
      outcome = Left(ProcessorException.wrapWithDescriptors(outcome.value, input.descriptors))
    }
    // A failure returns noOp as the cancel handle, since nothing was started; success returns
    // inner's handle.
    return when (outcome) {
      is Left -> onFailure(Left(outcome.value))
      is Right -> inner(input.withResult(outcome.value), authenticator, context, next)
    }
  }
}
