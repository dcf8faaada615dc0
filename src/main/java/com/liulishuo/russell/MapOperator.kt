/*
 * Applies transform to the incoming result before handing it on to the upstream processor, so the
 * mapping happens on the way in. If transform throws, the error is wrapped with the success's
 * descriptors and sent straight to the callback, and upstream is never called.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal class MapOperator<A, T, R>(
    private val upstream: Processor<T, R>,
    private val transform: (Authenticator, A) -> T
) : Processor<A, R>() {

  override fun invoke(success: ProcessorSuccess<A>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
  ): Disposable {
    val fallback: (Either<Throwable, ProcessorSuccess<R>>) -> Disposable = {
      callback(it)
      noOp
    }
    val value: Either<Throwable, T> = try {
      Right(transform(authenticator, success.result))
    } catch (e: Throwable) {
      Left(e)
    }
    val result: Either<Throwable, T> = when (value) {
      is Right -> value
      is Left -> Left(ProcessorException.wrapWithDescriptors(value.value, success.descriptors))
    }

    // On failure the callback runs synchronously and noOp is returned, since no upstream work was
    // started.
    return when (result) {
      is Left -> fallback(Left(result.value))
      is Right -> upstream(success.withResult(result.value), authenticator, context, callback)
    }
  }
}
