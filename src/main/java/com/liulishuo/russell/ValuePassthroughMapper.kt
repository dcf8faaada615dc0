package com.liulishuo.russell

class ValuePassthroughMapper(
  private val processor: ProcessorHolder2<*, *>,
  private val action: (Any?, Any) -> Any?,
) : PartialFunction<Any, Any?> {

  // The reified type check only exists where this handler is inlined.
  override fun isDefinedAt(x: Any): Boolean {
    throw NullPointerException()
  }

  /**
   * Gives action the processor's scope and the input, returning whatever action yields.
   */
  override fun invoke(x: Any): Any? {
    return action(processor.processor, x)
  }
}
