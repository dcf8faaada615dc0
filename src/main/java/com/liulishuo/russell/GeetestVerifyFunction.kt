/*
 * Names the Geetest verification function type. It takes an authenticator, an input, a Context and
 * a result callback, and returns a no-argument function. The companion's create wraps a plain
 * lambda, so a lambda can be used where this interface is required.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either

interface GeetestVerifyFunction<in T, out R> : (Authenticator,
                                                T,
                                                Context,
                                                (Either<Throwable, R>) -> Unit) -> () -> Unit {
  companion object {
    fun <T, R> create(g: (Authenticator,
                          T,
                          Context,
                          (Either<Throwable, R>) -> Unit) -> () -> Unit): GeetestVerifyFunction<T, R> {
      // Wrapping keeps the lambda's behaviour and only adds the named type.
      return RequestFunctionAdapter(g)
    }
  }
}
