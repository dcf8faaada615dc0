/*
 * Runs delegate first and then applies transform to the result that delegate reports, the reverse
 * order of the catching processors. A failure from delegate passes through as is, a throw from
 * transform becomes a failure, and a success carries the transformed value via wrapValue. A shared
 * CompositeDisposable holds the delegate's cancel function, is returned as this step's canceller,
 * and gates the callback so nothing is reported once it is disposed.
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

class DisposableCallbackProcessor(
  private val delegate: Processor<Any?, Any?>,
  private val transform: Authenticator.(Any?) -> Any?
) : Processor<Any?, Any?>() {
  override fun invoke(
    success: ProcessorSuccess<Any?>,
    authenticator: Authenticator,
    context: Context,
    callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit
  ): () -> Unit {
    val disposable = CompositeDisposable()

    disposable.addOrRun(delegate.invoke(success, authenticator, context) { innerResult ->
      // Results arriving after disposal are dropped
      if (!disposable.isDisposed) {
        val attempt: Either<Throwable, Either<Throwable, Any?>> = try {
          val mapped: Either<Throwable, Any?> = when (innerResult) {
            is Right -> Right(innerResult.value.result)
            is Left -> innerResult
          }
          // A throw from transform lands here. It is rethrown below and caught by the outer try,
          // so it reaches callback as Left(e) without descriptor wrapping.
          val transformed: Either<Throwable, Either<Throwable, Any?>> = try {
            Right(when (mapped) {
              is Right -> Right(transform(authenticator, mapped.value))
              is Left -> mapped
            })
          } catch (e: Throwable) {
            Left(e)
          }
          when (transformed) {
            is Left -> throw transformed.value
            is Right -> Right(transformed.value)
          }
        } catch (e: Throwable) {
          Left(e)
        }

        val result: Either<Throwable, Any?> = when (attempt) {
          is Left -> attempt
          is Right -> attempt.value
        }

        // result is Right only when innerResult was Right, because a Left from delegate stays Left
        // throughout. So wrapValue always acts on the delegate's success.
        val newResult = when (result) {
          is Left -> result
          is Right -> innerResult.wrapValue(result.value)
        }

        callback(newResult)
      }
    })

    return disposable
  }
}
