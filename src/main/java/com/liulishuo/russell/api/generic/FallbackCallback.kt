package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

internal class FallbackCallback(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, Any?>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Either<Throwable, Any?>) -> Unit)?,
    val fallbackCallback: ((Either<Throwable, Any?>) -> Unit)?,
    parentAuthenticator: Authenticator,
    chained: ChainedApi1Impl
) : ChainedApi2Impl(parentAuthenticator, chained) {

  /**
   * Every result, Left failure or Right success, goes only to callback; a null callback drops it.
   */
  override fun onResult(result: Either<Throwable, Any?>) {
    callback?.invoke(result)
  }
}
