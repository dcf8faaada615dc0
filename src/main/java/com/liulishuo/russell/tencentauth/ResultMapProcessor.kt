/*
 * Maps the current result through transform and runs source on the mapped value, forwarding the
 * caller's callback untouched. Source's cancel handle is returned on success; on failure the step
 * completes immediately.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors

class ResultMapProcessor<T : Any>(private val source: Processor<Any?, Any?>,
                                  private val transform: (Authenticator, T?) -> Any?) : Processor<Any?, Any?>() {

  override fun invoke(success: ProcessorSuccess<Any?>,
                      authenticator: Authenticator,
                      context: Context,
                      callback: (result: Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit =
      try {
        // The cast target is nullable T, so a null result is handed to transform rather than
        // rejected.
        Right(@Suppress("UNCHECKED_CAST") (transform(authenticator, success.result as T?)))
      } catch (ex: Throwable) {
        // Exceptions from the cast or transform become a Left carrying the incoming descriptors.
        Left(ProcessorException.wrapWithDescriptors(ex, success.descriptors))
      }.let {
        when (it) {
          is Left -> {
            callback(Left(it.value))
            // noOp stands in for a cancel handle because source was never invoked.
            noOp
          }
          is Right ->
            source(success.withResult(it.value), authenticator, context, callback)
        }
      }
}
