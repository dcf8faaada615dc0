package com.liulishuo.russell

class ResultPassthroughMapper(
  private val processor: ProcessorHolder2<*, *>,
  private val action: (Any?, Any) -> Any?,
) : PartialFunction<Any, Any?> {

  // The reified type check only exists where this handler is inlined.
  override fun isDefinedAt(x: Any): Boolean {
    throw NullPointerException()
  }

  /**
   * Passes the processor's scope and the input to action and returns its result.
   */
  override fun invoke(x: Any): Any? {
    return action(processor.processor, x)
  }
}
