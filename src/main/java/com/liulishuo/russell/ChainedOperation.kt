package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class ChainedOperation(
    private val processor: Processor,
    private val transform: (Authenticator, Either<Throwable, Any>) -> Either<Throwable, Any?>
) : Processor() {

  override fun invoke(
      success: PS,
      authenticator: Authenticator,
      android: Context,
      callback: Function1<Either<Throwable, PS>, Unit>
  ): Function0<Unit> {
    val disposable = CompositeDisposable()
    // Results that arrive after disposal are ignored.
    disposable.addOrRun(processor.invoke(success, authenticator, android) { origin ->
      if (!disposable.isDisposed) {

        // The whole PS is unwrapped to its result before transform runs. A throw from transform is
        // caught and turned into a Left.
        val an = try {
          // map to result first
          Right(transform(authenticator, when (origin) {
            is Right -> Right(origin.value.result)
            is Left -> origin
          }))
        } catch (e: Throwable) {
          Left(e)
        }

        // flatten the transformed value
        val v = when (an) {
          is Left -> an
          is Right -> an.value
        }

        // Success is rebuilt around origin through wrapValue; a Left passes through unchanged.
        callback(when (v) {
          is Left -> v
          is Right -> origin.wrapValue(v.value)
        })
      }
    })
    return disposable
  }
}
