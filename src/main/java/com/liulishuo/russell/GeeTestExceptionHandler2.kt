/*
 * Matches only GeeTestException; invoke reports its message to onError, then rethrows the same
 * exception so the failure keeps propagating.
 */
package com.liulishuo.russell

class GeeTestExceptionHandler2(
  private val processor: ProcessorHolder2<*, *>,
  private val onError: (String) -> Unit,
) : PartialFunction<Any, Nothing> {
  override fun isDefinedAt(x: Any): Boolean {
    return x is GeeTestException
  }
  override fun invoke(x: Any): Nothing {
    val e = x as GeeTestException
    onError("geetest exception: ${e.message}")
    throw e
  }
}
