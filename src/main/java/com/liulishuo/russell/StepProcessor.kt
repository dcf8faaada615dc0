/*
 * Adapts processors that work on plain inputs to the Processor contract, which wraps values in
 * ProcessorSuccess and tracks descriptor chains. The outer invoke passes input.result to the
 * subclass's Authenticator.invoke and rewraps the outcome. Successes keep input.descriptors with
 * this step's descriptor appended. Failures become a ProcessorException whose descriptor list ends
 * in this step's descriptor.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

abstract class StepProcessor<in T, out R> : Processor<T, R>() {
  override operator fun invoke(
    input: ProcessorSuccess<T>,
    context: Authenticator,
    android: Context,
    callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit
  ): () -> Unit {
    // An Operator context may substitute its own processor for this one.
    val ic = (context as? Operator)?.lift(this) ?: this
    // Both the work and the recorded descriptor come from ic, which may be the lifted processor
    // and not this one.
    return with(ic) { context.invoke(input.result, android) {
      callback(
        when (it) {
          is Left -> Either.left(
            when (val e = it.value) {
              is ProcessorException -> {
                val findRootCause = e.findRootCause()
                val flattenDescriptors = e.flattenDescriptors()
                val descriptor = ic.descriptor
                val descriptors = flattenDescriptors.run {
                  // For a ProcessorException, the chain comes from the exception and not the
                  // input. The descriptor is appended only if the chain is empty or ends
                  // differently: [A, B] with B stays [A, B], while with C it becomes [A, B, C].
                  if (size == 0 || last() != descriptor) plus(descriptor)
                  else this
                }
                ProcessorException.wrapWithDescriptors(findRootCause, descriptors)
              }
              else -> {
                // Any other throwable is wrapped with the input's chain under the same
                // no-duplicate rule.
                val descriptors = input.descriptors
                val descriptor = ic.descriptor
                ProcessorException.wrapWithDescriptors(e, descriptors.run {
                  if (size == 0 || last() != descriptor) plus(descriptor)
                  else this
                })
              }
            }
          )
          is Right -> Either.right(
            ProcessorSuccess(
              input.descriptors.run {
                if (size == 0 || last() != ic.descriptor) plus(ic.descriptor)
                else this
              }, it.value
            )
          )
        }
      )
    } }
  }

  abstract override operator fun Authenticator.invoke(
    input: @UnsafeVariance T,
    android: Context,
    callback: (Either<Throwable, R>) -> Unit
  ): () -> Unit

  abstract val descriptor: ProcessorDescriptor
}
