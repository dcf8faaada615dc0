package com.liulishuo.russell

/**
 * Applies [mapper] to the holder's processor and the given value.
 */
class ResultTransformer<T, R>(
  private val holder: ProcessorHolder2<*, *>,
  private val mapper: T.(R) -> R
): PartialFunction<R, R> {
  // stands in for a reified type check and always fails
  override fun isDefinedAt(x: R): Boolean {
    throw NullPointerException()
  }

  /**
   * Does not consult isDefinedAt; the mapper runs on any value.
   */
  override fun invoke(result: R): R {
    return holder.processor.mapper(result)
  }
}
