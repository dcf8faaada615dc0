package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either

/**
 * Keeps the delegate's descriptor but runs processFunc instead. The delegate's own invoke is never
 * called through this wrapper.
 */
internal class SerializableStepProcessorWrapper<T : Any, out R : Any>(
  private val delegate: DescriptorProcessor<T, R>,
  private val processFunc: GeetestVerifyFunction<T, R>
) : DescriptorProcessor<T, R>() {

  override val descriptor: ProcessorDescriptor = delegate.descriptor

  override fun invoke(
    receiver: Authenticator,
    input: T,
    context: Context,
    callback: (Either<Throwable, R>) -> Unit
  ): () -> Unit {
    return processFunc(receiver, input, context, callback)
  }
}
