package com.liulishuo.russell

import java.util.concurrent.ConcurrentHashMap

@PublishedApi
internal class StepProcessorRegistryImpl : StepProcessorRegistry {
  /**
   * Keyed by processor equality. The concurrent map lets lift and execute run on different
   * threads.
   */
  private val processors = ConcurrentHashMap<DescriptorProcessor<*, *>, GeetestVerifyFunction<*, *>>()

  override fun <T : Any, R : Any> lift(receiver: DescriptorProcessor<T, R>): DescriptorProcessor<T, R> {
    @Suppress("UNCHECKED_CAST")
    val gc = processors[receiver] as? GeetestVerifyFunction<T, R>
    // Unregistered processors are returned unchanged.
    return gc?.let { SerializableStepProcessorWrapper(receiver, it) } ?: receiver
  }

  override fun <T : Any, R : Any> execute(
    x: DescriptorProcessor<T, R>,
    y: GeetestVerifyFunction<T, R>
  ): () -> Unit {
    // A later registration for the same processor replaces the earlier one.
    processors[x] = y
    // Removes whatever is registered for x at that moment, even if it is a newer registration.
    return { processors.remove(x) }
  }
}
