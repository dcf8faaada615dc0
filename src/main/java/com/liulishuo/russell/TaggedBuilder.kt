package com.liulishuo.russell

class TaggedBuilder(
    private val factory: () -> Processor,
    private val tagSource: String
) : RetryableBuilder<*, *> {

  override val tag: String = tagSource
  override fun build(): Processor {
    // The factory runs again on every build, not once at construction.
    return factory()
  }
}
