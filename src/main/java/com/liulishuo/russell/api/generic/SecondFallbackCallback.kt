/*
 * Extends PrimaryStage, fed by a ChainedApi2Impl whose output is a Processor<D, R>, so the chain
 * gains one more processor stage; results reaching onResult go to an optional callback.
 */
package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

internal class SecondFallbackCallback<A, B, C, D, R>(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, R>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Nothing) -> Unit)?,
    val fallbackCallback: ((Nothing) -> Unit)?,
    val secondFallbackCallback: ((Nothing) -> Unit)?,
    parentAuthenticator: Authenticator,
    chained: ChainedApi2Impl<A, B, C, Processor<D, R>>
) : PrimaryStage<A, B, C, D, R>(parentAuthenticator, chained) {

  override fun onResult(result: Either<Throwable, R>) {
    // Without a callback the result is discarded, so callers that need the outcome must pass one.
    callback?.invoke(result)
  }

}
