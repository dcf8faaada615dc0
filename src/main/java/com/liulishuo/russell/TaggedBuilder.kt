/*
 * Builds a fresh processor from factory on each build call and exposes tagSource as its tag.
 */
package com.liulishuo.russell

class TaggedBuilder<T, R>(
    private val factory: () -> Processor<in T, out R>,
    private val tagSource: String
) : RetryableBuilder<T, R> {

  override val tag: String = tagSource
  override fun build(): Processor<T, R> {
    return factory()
  }
}
