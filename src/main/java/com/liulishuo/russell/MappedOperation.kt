package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class MappedOperation(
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
    // A result arriving after disposal is dropped and callback is not called.
    disposable.addOrRun(processor.invoke(success, authenticator, android) { origin ->
      if (!disposable.isDisposed) {

        // transform sees only the result inside a success, not the whole PS. Anything it throws
        // becomes a Left instead of escaping the callback.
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

        // A Right is wrapped together with origin, so the caller still receives a PS.
        callback(when (v) {
          is Left -> v
          is Right -> origin.wrapValue(v.value)
        })
      }
    })
    return disposable
  }
}
