/*
 * Turns a provider-less implicit OAuth request into one for the HUAWEI provider and forwards it
 * down the chain. Building the request is attempted inside a try. A thrown error is wrapped with
 * the input's descriptors and sent to next at once. On success the built request replaces the
 * input's payload, and inner is invoked with the same authenticator, context and callback.
 */
package com.liulishuo.russell.huawei

import android.content.Context
import com.liulishuo.russell.AuthenticationResult
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.InitiateOAuthImplicit
import com.liulishuo.russell.InitiateOAuthImplicitWithoutProvider
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.initiateOAuthImplicit
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

/**
 * Builds the Huawei implicit OAuth request and passes it on to [inner];
 * a failure is reported to the callback right away.
 */
class HuaweiAuthProcessor(
  private val inner: Processor<InitiateOAuthImplicit, AuthenticationResult>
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

    // Any Throwable from initiateOAuthImplicit is kept as a Left, so invoke itself does not throw.
    var request: Either<Throwable, InitiateOAuthImplicit> = try {
      Right(input.result.initiateOAuthImplicit("HUAWEI"))
    } catch (e: Throwable) {
      Left(e)
    }
    if (request is Left) {
      request = Left(ProcessorException.wrapWithDescriptors(request.value, input.descriptors))
    }
    // The failure branch returns noOp because no work was started that could be cancelled.
    return when (request) {
      is Left -> onFailure(Left(request.value))
      is Right -> inner(input.withResult(request.value), authenticator, context, next)
    }
  }
}
