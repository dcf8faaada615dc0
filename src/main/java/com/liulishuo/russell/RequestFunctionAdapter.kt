/*
 * Adapter that makes a plain four-argument lambda usable as a GeetestVerifyFunction.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either

internal class RequestFunctionAdapter<in T, out R>(
    private val function: (Authenticator, T, Context,
        (Either<Throwable, R>) -> Unit) -> () -> Unit
) : GeetestVerifyFunction<T, R> {
  override fun invoke(
      auth: Authenticator,
      value: T,
      context: Context,
      callback: (Either<Throwable, R>) -> Unit
  ): () -> Unit = function(auth, value, context, callback)
}
