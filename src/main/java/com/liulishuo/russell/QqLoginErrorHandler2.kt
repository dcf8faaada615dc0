/*
 * Matches only QQLoginError; invoke logs uiError's code and message under errorChannel's tag,
 * printed as null when uiError is absent, then rethrows the same error.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.tencentauth.QQLoginError

class QqLoginErrorHandler2(
  private val processor: ProcessorHolder2<*, *>,
  private val errorChannel: RetryableBuilder<*, *>,
  private val cancellable: Boolean,
): PartialFunction<Any, Nothing>{

  override fun isDefinedAt(x: Any) = x is QQLoginError

  override fun invoke(x: Any): Nothing {
    val e = x as QQLoginError
    Log.e(errorChannel.tag, "qq login error ${e.uiError?.errorCode}: ${e.uiError?.errorMessage}")
    throw e
  }
}
