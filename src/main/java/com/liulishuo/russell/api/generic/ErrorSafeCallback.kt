/*
 * Specializes ChainedApi1Impl, built from a parent authenticator and an impl yielding a
 * Processor<B, R>, so that results arriving at onResult go to an optional caller callback.
 */
package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

internal class ErrorSafeCallback<A, B, R>(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, R>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Nothing) -> Unit)?,
    parentAuthenticator: Authenticator,
    impl: GenericApi1Impl<A, Processor<B, R>>
) : ChainedApi1Impl<A, B, R>(parentAuthenticator, impl) {

  override fun onResult(result: Either<Throwable, R>) {
    // A null callback silently drops the result, failure included.
    callback?.invoke(result)
  }
}
