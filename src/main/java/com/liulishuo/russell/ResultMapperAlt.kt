package com.liulishuo.russell

class ResultMapperAlt(val processorHolder: ProcessorHolder2<*, *>, val mapper: (Any, Any) -> Any) : PartialFunction {
  /**
   * Applies mapper to the holder's current processor and the input value.
   */
  override fun invoke(t: Any): Any {
    return mapper(processorHolder.processor, t)
  }

  override fun isDefinedAt(input: Any): Boolean {
    // Stands in for a reified type check on T
    throw NullPointerException()
  }
}
