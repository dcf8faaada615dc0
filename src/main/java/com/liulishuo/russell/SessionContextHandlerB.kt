package com.liulishuo.russell

private class SessionContextHandlerB<A : Throwable, B : Throwable, T, R>(
    private val holder: ProcessorHolder2<*, *>,
    private val action: (T, B) -> R
) : PartialFunction<B, R> {
  /**
   * Fetches the processor from holder on every call and hands it, with the error, to action.
   */
  override fun invoke(value: B): R = action(holder.processor, value)
  override fun isDefinedAt(value: B): Boolean {
    // the type test on T only exists where the inline caller is expanded
    throw NullPointerException()
  }
}
