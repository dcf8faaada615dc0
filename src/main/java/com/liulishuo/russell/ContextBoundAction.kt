package com.liulishuo.russell

internal class ContextBoundAction<T>(
    private val holder: ProcessorHolder2<*, *>,
    private val transform: (Processor, T) -> Unit
) : PartialFunction<T, Unit> {

  override fun invoke(value: T) {
    // Reads holder.processor on each invocation, not once at construction.
    transform(holder.processor, value)
  }

  // The type test against the reified T only exists at inline call sites; this body always throws.
  override fun isDefinedAt(x: T): Boolean {
    throw NullPointerException()
  }
}
