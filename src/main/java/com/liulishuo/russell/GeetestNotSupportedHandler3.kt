/*
 * Matches only GeetestNotSupportedException; invoke sends onError a fixed hint pointing to
 * SmsWithGeetest, then rethrows the same exception, so the failure still propagates.
 */
package com.liulishuo.russell

class GeetestNotSupportedHandler3(
  private val processor: ProcessorHolder2<*, *>,
  private val onError: (String) -> Unit,
): PartialFunction<Any, Nothing> {

  override fun isDefinedAt(x: Any) = x is GeetestNotSupportedException

  override fun invoke(x: Any): Nothing {
    val e = x as GeetestNotSupportedException
    onError("geetest is not enabled on your device, " +
      "please use SmsWithGeetest instead")
    throw e
  }
}
