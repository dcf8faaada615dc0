package com.liulishuo.russell.api.coroutine

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorDescriptor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * An [Authenticator], plus the ability to suspend and wait for the result of an operation.
 */
interface CoroutineRussellApi : Authenticator {
  /**
   * Process a [Processor] with a given input and context and suspend until it completes.
   * [before] first receives a new [CompositeDisposable], which disposes the started process when
   * invoked. Returns the output of the processor, or throws the failure.
   */
  suspend fun <D : ProcessorDescriptor, A, B> processAwait(
    processor: Processor<in A, out B>,
    input: A,
    context: Context,
    before: (() -> Unit).() -> Unit = {}
  ): B {
    val disposable = CompositeDisposable()
    before(disposable)
    // suspendCoroutine is not cancellable, so the caller resumes only when the callback runs. It
    // must run exactly once, because a second resume throws IllegalStateException.
    return suspendCoroutine { cont ->
      disposable += processor.process(input, context) {
        // A Left is thrown at the call site, and a Right is returned.
        when (it) {
          is Left -> cont.resumeWithException(it.value)
          is Right -> cont.resume(it.value)
        }
      }
    }
  }
}
