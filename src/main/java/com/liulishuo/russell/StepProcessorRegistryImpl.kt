/*
 * Keeps a concurrent map from step processors to replacement functions. execute registers one and
 * returns a function that undoes it. lift then swaps a registered processor for a wrapper that
 * runs the replacement.
 */
package com.liulishuo.russell

import java.util.concurrent.ConcurrentHashMap

@PublishedApi
internal class StepProcessorRegistryImpl : Operator {
  private val processors = ConcurrentHashMap<StepProcessor<*, *>, GeetestVerifyFunction<*, *>>()

  /**
   * Looks the receiver up by equals and hashCode; with no entry it returns the receiver itself,
   * unwrapped.
   */
  override fun <T, R> lift(receiver: StepProcessor<T, out R>): StepProcessor<T, R> {
    @Suppress("UNCHECKED_CAST")
    val gc = processors[receiver] as? GeetestVerifyFunction<T, R>
    return gc?.let { SerializableStepProcessorWrapper(receiver, it) } ?: receiver
  }

  override fun <T, R> execute(
    x: StepProcessor<T, out R>,
    y: GeetestVerifyFunction<T, R>
  ): () -> Unit {
    // A second registration for the same processor replaces the first.
    processors[x] = y
    // Removes this registration only if it is still the one registered for x.
    return { processors.remove(x, y) }
  }
}
