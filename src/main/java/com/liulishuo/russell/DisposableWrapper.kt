package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

// Runs the wrapped processor and maps its failures through errorMapper.
class DisposableWrapper(
  private val processor: Processor,
  private val errorMapper: (Throwable) -> Throwable,
): Processor() {

  override fun invoke(
    success: ProcessorSuccess,
    context: Authenticator,
    android: Context,
    callback: (Either<Throwable, ProcessorSuccess>) -> Unit
  ): () -> Unit {

    // Output is dropped once this is disposed; it is also returned as the canceller.
    val disposable = CompositeDisposable()
    disposable.addOrRun(
      processor(
        success,
        context,
        android
      ) { inner: Either<Throwable, ProcessorSuccess> ->
        if (!disposable.isDisposed) {
          // If errorMapper itself throws, that is caught too and delivered as Left.
          val mapped: Either<Throwable, Either<Throwable, Any?>> = try {
            val result: Either<Throwable, Any?> = when (inner) {
              is Right -> Right(inner.value.result)
              is Left -> inner
            }
            // Throwing the mapped error lets the catch below wrap it as Left.
            when (result) {
              is Right -> Right(result)
              is Left -> throw errorMapper(result.value)
            }
          } catch (e: Throwable) {
            Left(e)
          }
          val flattened: Either<Throwable, Any?> = when (mapped) {
            is Left -> mapped
            is Right -> mapped.value
          }
          // On success, withResult rebuilds the value from inner with the unchanged result.
          callback(
            when (flattened) {
              is Left -> flattened
              is Right -> withResult(inner, flattened.value)
            }
          )
        }
      })
    return disposable
  }
}
