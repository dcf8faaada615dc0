/*
 * Matches only QQNotInstalledException; invoke tells onError that QQ is missing from the device,
 * then rethrows the same exception so callers still see the failure.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQNotInstalledException

class QqNotInstalledHandler4(
  private val processor: ProcessorHolder2<*, *>,
  private val onError: (msg: String) -> Unit,
) : PartialFunction<Any, Nothing> {

  override fun isDefinedAt(x: Any): Boolean {
    return x is QQNotInstalledException
  }
  override fun invoke(x: Any): Nothing {
    val e = x as QQNotInstalledException
    onError("qq is not installed on your device.")
    throw e
  }
}
