/*
 * Pairs a tag with a fixed processor, which building returns unchanged.
 */
package com.liulishuo.russell

class TaggedOperation<T, R>(
  override val tag: String,
  private val operation: Processor<in T, out R>
) : RetryableBuilder<T, R> {
  override fun build(): Processor<T, R> = operation
}
