/*
 * Extends SecondaryStage on top of a PrimaryStage whose output is a Processor<E, R>, following the
 * same pattern as the lower callback classes: constructor values become public properties and
 * onResult relays each result.
 */
package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

internal class ThirdFallbackCallback<A, B, C, D, E, R>(
    val function: Processor<*, *>,
    val callback: ((Either<Throwable, R>) -> Unit)?,
    val authenticator: Authenticator,
    val errorCallback: ((Nothing) -> Unit)?,
    val fallbackCallback: ((Nothing) -> Unit)?,
    val secondFallbackCallback: ((Nothing) -> Unit)?,
    val thirdFallbackCallback: ((Nothing) -> Unit)?,
    parentAuthenticator: Authenticator,
    primary: PrimaryStage<A, B, C, D, Processor<E, R>>
) : SecondaryStage<A, B, C, D, E, R>(parentAuthenticator, primary) {

  override fun onResult(result: Either<Throwable, R>) {
    // The Either is passed through unchanged, so telling a Throwable from an R is left to the
    // callback; a null callback drops it.
    callback?.invoke(result)
  }

}
