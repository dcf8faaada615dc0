package com.liulishuo.russell

class TaggedOperation<T : StepDescriptor>(
  override val tag: String,
  private val operation: QqAuthStep<T, *>
) : RetryableBuilder {
  /**
   * Every call returns the same operation instance given to the constructor.
   */
  override fun build(): QqAuthStep<T, *> = operation
}
