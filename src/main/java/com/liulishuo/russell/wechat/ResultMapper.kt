/*
 * Turns a processor from T to A into one from T to B by applying a mapper, which also receives the
 * Authenticator, to each successful result. The inner processor runs inside a CompositeDisposable
 * that is returned as the cancel handle, and callbacks that arrive after disposal are dropped.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

class ResultMapper<T, A, B>(
    private val processor: Processor<T, A>,
    private val mapper: (Authenticator, A) -> B
) : Processor<T, B>() {
  override fun invoke(
      success: ProcessorSuccess<T>,
      authenticator: Authenticator,
      context: Context,
      callback: (Either<Throwable, ProcessorSuccess<B>>) -> Unit
  ): () -> Unit {
    val disposable = CompositeDisposable()
    disposable.addOrRun(
        processor(
            success,
            authenticator,
            context
        ) { result ->
          if (!disposable.isDisposed) {
            // Failures of the inner step pass through, errors thrown by the mapper become a Left
            val mapped: Either<Throwable, B> = try {
              when (result) {
                is Right -> Right(mapper(authenticator, result.value.result))
                is Left -> Left(result.value)
              }
            } catch (e: Throwable) {
              Left(e)
            }

            callback(
                when (mapped) {
                  is Left -> Left(mapped.value)
                  is Right -> result.wrapValue(mapped.value)
                }
            )
          }
        }
    )

    return disposable
  }
}
