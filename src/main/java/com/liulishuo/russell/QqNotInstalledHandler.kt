/*
 * Matches only QQNotInstalledException. invoke sends a fixed message to errorCallback, then
 * rethrows the same exception, so it reports the problem without recovering.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQNotInstalledException

class QqNotInstalledHandler(val processorHolder: ProcessorHolder2<*, *>, val errorCallback: (String) -> Unit) : PartialFunction<Any, Unit> {
  override fun isDefinedAt(input: Any) = input is QQNotInstalledException
  override fun invoke(input: Any) {
    input as QQNotInstalledException
    errorCallback("qq is not installed on your device.")
    throw input
  }
}
