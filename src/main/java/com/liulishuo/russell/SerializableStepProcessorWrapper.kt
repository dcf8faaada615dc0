/*
 * Adapts a step so that running it calls processFunc with the authenticator, input, context and
 * callback, while it still reports the delegate's descriptor.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either

internal class SerializableStepProcessorWrapper<T, out R>(
  private val delegate: StepProcessor<T, R>,
  private val processFunc: GeetestVerifyFunction<T, R>
) : StepProcessor<T, R>() {

  override val descriptor: ProcessorDescriptor = delegate.descriptor

  override fun Authenticator.invoke(
    input: T,
    context: Context,
    callback: (Either<Throwable, R>) -> Unit
  ): () -> Unit {
    // The delegate's own invoke is not called here; processFunc alone decides what happens and
    // what the returned function does.
    return processFunc(this, input, context, callback)
  }
}
