package com.liulishuo.russell

class TransformMatcher(
  private val holder: ProcessorHolder2<*, *>,
  private val transform: (Any?, Any) -> Any?
) : PartialFunction<Any, Any?> {
  // The type check belongs to a reified type parameter and is only done where inlined.
  override fun isDefinedAt(x: Any): Boolean = throw UnsupportedOperationException()
  /**
   * The receiver is read again on each call, so transform sees its current value.
   */
  override fun invoke(p1: Any): Any? = transform(holder.processor, p1)
}
