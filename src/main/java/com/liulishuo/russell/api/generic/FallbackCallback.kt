/*
 * Extends ChainedApi2Impl, fed by a ChainedApi1Impl whose output is a Processor<C, R>, and
 * forwards each result reaching onResult to an optional callback; the other constructor values are
 * kept as public properties.
 */
package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

internal class FallbackCallback<A, B, C, R>(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, R>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Nothing) -> Unit)?,
    val fallbackCallback: ((Nothing) -> Unit)?,
    parentAuthenticator: Authenticator,
    chained: ChainedApi1Impl<A, B, Processor<C, R>>
) : ChainedApi2Impl<A, B, C, R>(parentAuthenticator, chained) {

  override fun onResult(result: Either<Throwable, R>) {
    // Success and failure travel in the same Either to the same callback, and nothing happens when
    // it is null.
    callback?.invoke(result)
  }
}
