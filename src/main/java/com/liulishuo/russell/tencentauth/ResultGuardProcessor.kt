/*
 * Casts the current result to the non-null T, runs transform on it and replaces the result with
 * transform's output before invoking source. A throw from the cast or from transform ends the
 * chain at once with a wrapped error, and source is never called.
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

/**
 * The in variance makes a guard over a supertype usable where one over a subtype is expected,
 * since transform only consumes T.
 */
class ResultGuardProcessor<in T : Any>(private val source: Processor<Any?, Any?>,
                                       private val transform: (Authenticator, T) -> Any?) : Processor<Any?, Any?>() {

  override fun invoke(success: ProcessorSuccess<Any?>,
                      authenticator: Authenticator,
                      context: Context,
                      callback: (result: Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit =
      try {
        val ret = @Suppress("UNCHECKED_CAST") (transform(authenticator, success.result as T))
        Right(ret)
      } catch (ex: Throwable) {
        // Errors are wrapped with the incoming descriptors before they reach the callback.
        Left(ProcessorException.wrapWithDescriptors(ex, success.descriptors))
      }.let {
        when (it) {
          is Left -> {
            callback(Left(it.value))
            // Nothing was started, so there is nothing for the caller to cancel.
            noOp
          }
          is Right ->
            source(success.withResult(it.value), authenticator, context, callback)
        }
      }
}
