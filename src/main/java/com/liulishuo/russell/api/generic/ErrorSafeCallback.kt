package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

internal class ErrorSafeCallback(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, Any?>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Either<Throwable, Any?>) -> Unit)?,
    parentAuthenticator: Authenticator,
    impl: GenericApi1Impl
) : ChainedApi1Impl(parentAuthenticator, impl) {

  /**
   * Both Left failures and Right successes go to callback; a null callback discards the result.
   */
  override fun onResult(result: Either<Throwable, Any?>) {
    callback?.invoke(result)
  }
}
