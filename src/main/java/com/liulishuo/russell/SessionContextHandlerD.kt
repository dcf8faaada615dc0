package com.liulishuo.russell

private class SessionContextHandlerD<I, out O>(
  private val holder: ProcessorHolder2<*, *>, private val action: (I, Throwable) -> O
) : PartialFunction<Throwable, O> {
  /**
   * Fetches the processor from holder on every call and hands it, with the error, to action.
   */
  override fun invoke(value: Throwable): O = action(holder.processor, value)
  override fun isDefinedAt(value: Throwable): Boolean {
    // the type test on T only exists where the inline caller is expanded
    throw NullPointerException()
  }
}
