/*
 * A partial error handler that matches only QQLoginCancelledException, logs the cancellation under
 * the builder's tag and rethrows the same exception so the caller still sees the failure.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.tencentauth.QQLoginCancelledException

internal class QqLoginCancelledHandler2(
  private val holder: ProcessorHolder2<*, *>,
  private val builder: RetryableBuilder<*, *>,
  private val isSignUp: Boolean
) : PartialFunction<Throwable, Nothing> {

  override fun invoke(throwable: Throwable): Nothing {
    // Safe to cast only after isDefinedAt has matched this exception type.
    with(throwable as QQLoginCancelledException) {
      Log.e(builder.tag, "qq login is cancelled")
      throw this
    }
  }

  override fun isDefinedAt(throwable: Throwable): Boolean =
      throwable is QQLoginCancelledException
}
