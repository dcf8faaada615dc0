/*
 * A partial error handler that matches only GeetestNotSupportedException, reports a fixed message
 * through onError and then rethrows the same exception so the failure still propagates.
 */
package com.liulishuo.russell

internal class GeetestNotSupportedHandler(
  private val holder: ProcessorHolder2<*, *>,
  private val onError: (message: String) -> Unit
) : PartialFunction<Throwable, Nothing> {

  override fun invoke(throwable: Throwable): Nothing {
    // The cast holds only if isDefinedAt returned true first; any other Throwable makes it fail
    // with ClassCastException.
    with(throwable as GeetestNotSupportedException) {
      onError("geetest is not enabled on your device, please use SmsWithGeetest instead")
      throw this
    }
  }

  override fun isDefinedAt(throwable: Throwable): Boolean =
      throwable is GeetestNotSupportedException
}
