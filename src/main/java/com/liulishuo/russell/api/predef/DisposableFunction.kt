/*
 * Adapts a processor's output by running a function over its outcome. The upstream processor is
 * invoked with the same input, authenticator and context. Its success or failure is handed to
 * block, and the block's result is rewrapped and sent to the caller's callback. The returned
 * handle is a CompositeDisposable that holds the upstream's disposer, and the callback path checks
 * it so that no result is delivered after disposal.
 */
package com.liulishuo.russell.api.predef

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

/**
 * Runs [upstream], then passes its result through [block]; nothing is delivered once disposed.
 */
class DisposableFunction<A, B, C>(
    private val upstream: Processor<A, B>,
    private val block: (Authenticator, Either<Throwable, B>) -> Either<Throwable, C>
) : Processor<A, C>() {
  override fun invoke(
      input: ProcessorSuccess<A>,
      authenticator: Authenticator,
      androidContext: Context,
      callback: (Either<Throwable, ProcessorSuccess<C>>) -> Unit
  ): () -> Unit {
    val composited = CompositeDisposable()
    composited.addOrRun(
        upstream.invoke(
            input,
            authenticator,
            androidContext
        ) { inner ->
          if (composited.isDisposed) return@invoke
          // block receives failures as well as successes, so it can recover from an upstream Left.
          // An exception thrown by block is caught here and becomes a Left, so it does not escape
          // into the upstream's callback.
          val mapped: Either<Throwable, Either<Throwable, C>> = try {
            Right(
                block(
                    authenticator,
                    when (inner) {
                      is Right -> Right(
                          inner.value.result
                      )
                      is Left -> inner
                    }
                )
            )
          } catch (e: Throwable) {
            Left(e)
          }
          // Collapses the two layers, so a throw from block and a Left returned by block both
          // reach the caller as the same Left.
          val flattened: Either<Throwable, C> = when (mapped) {
            is Left -> mapped
            is Right -> mapped.value
          }
          // A success is rewrapped through inner.wrapValue, with the upstream result as the
          // carrier. A failure is passed on unchanged.
          callback(
              when (flattened) {
                is Left -> flattened
                is Right -> inner.wrapValue(flattened.value)
              }
          )
        }
    )
    // Callers cancel through this handle, and the isDisposed check above reads its state to drop
    // late upstream results.
    return composited
  }
}
