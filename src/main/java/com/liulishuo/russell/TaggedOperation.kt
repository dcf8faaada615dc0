package com.liulishuo.russell

class TaggedOperation<T : ProcessorDescriptor>(
  override val tag: String,
  private val operation: Processor<T, *>
) : RetryableBuilder<*, *> {
  /**
   * Every call returns the same operation instance given to the constructor.
   */
  override fun build(): Processor<T, *> = operation
}
