package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

/**
 * parentAuthenticator and chained are passed to PrimaryStage; the other arguments are kept as
 * read-only properties.
 */
internal class SecondFallbackCallback(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, Any?>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Either<Throwable, Any?>) -> Unit)?,
    val fallbackCallback: ((Either<Throwable, Any?>) -> Unit)?,
    val secondFallbackCallback: ((Either<Throwable, Any?>)-> Unit)?,
    parentAuthenticator: Authenticator,
    chained: ChainedApi2Impl
) : PrimaryStage(parentAuthenticator, chained) {

  /**
   * Results, failure or success, go only to callback; a null callback drops them.
   */
  override fun onResult(result: Either<Throwable, Any?>) {
    callback?.invoke(result)
  }

}
