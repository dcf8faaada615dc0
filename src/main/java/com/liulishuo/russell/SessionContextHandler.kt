package com.liulishuo.russell

private class SessionContextHandler<A : Throwable, B : Throwable, T, R>(
    private val holder: ProcessorHolder2<*, *>,
    private val action: (T, A) -> R
) : PartialFunction<A, R> {
  /**
   * Fetches the processor from holder on every call and hands it, with the error, to action.
   */
  override fun invoke(value: A): R = action(holder.processor, value)
  override fun isDefinedAt(value: A): Boolean {
    // the type test on T only exists where the inline caller is expanded
    throw NullPointerException()
  }
}
