package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

/**
 * parentAuthenticator and primary are passed to SecondaryStage; the seven other arguments are kept
 * as read-only properties.
 */
internal class ThirdFallbackCallback(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, Any?>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Either<Throwable, Any?>) -> Unit)?,
    val fallbackCallback: ((Either<Throwable, Any?>)-> Unit)?,
    val secondFallbackCallback: ((Either<Throwable, Any?>)-> Unit)?,
    val thirdFallbackCallback: ((Either<Throwable, Any?>)-> Unit)?,
    parentAuthenticator: Authenticator,
    primary: PrimaryStage
) : SecondaryStage(parentAuthenticator, primary) {

  /**
   * Only callback receives the result, Left or Right; a null callback drops it.
   */
  override fun onResult(result: Either<Throwable, Any?>) {
    callback?.invoke(result)
  }

}
