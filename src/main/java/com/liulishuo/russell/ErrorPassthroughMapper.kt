package com.liulishuo.russell

class ErrorPassthroughMapper(
  private val processor: ProcessorHolder2<*, *>,
  private val action: (Any?, Any) -> Any?,
) : PartialFunction<Any, Any?> {

  // The reified type check only exists where this handler is inlined.
  override fun isDefinedAt(x: Any): Boolean {
    throw NullPointerException()
  }

  /**
   * Hands the processor's scope and the input to action, returning its result.
   */
  override fun invoke(x: Any): Any? {
    return action(processor.processor, x)
  }
}
