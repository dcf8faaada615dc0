/*
 * Runs source first and then post-processes whatever it reports: the callback's Either, success or
 * failure, goes to transform, and transform's own Either decides what the caller sees. One
 * CompositeDisposable both holds source's cancel handle and gates the callback, so results
 * arriving after the returned handle is disposed are dropped.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

class DisposableChainProcessor<T : Any>(private val source: Processor<Any?, Any?>,
                                        private val transform: (Authenticator, Either<Throwable, T?>)
                                        -> Either<Throwable, Any?>) : Processor<Any?, Any?>() {

  override fun invoke(success: ProcessorSuccess<Any?>,
                      authenticator: Authenticator,
                      context: Context,
                      callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit {
    val disposable = CompositeDisposable()
    disposable.addOrRun(
        source(success, authenticator, context) { result ->
          if (!disposable.isDisposed) {
            callback(
                try {
                  // A Right is narrowed to its result field under an unchecked cast, so a wrong
                  // type only surfaces inside transform, where the throw is caught; a Left reaches
                  // transform unchanged, letting it turn an error into a value.
                  val t = when (result) {
                    is Right -> Right(result.value.result as T?)
                    is Left -> result
                  }
                  val r = transform(authenticator, t)
                  Right(r)
                } catch (err: Throwable) {
                  // Thrown errors are passed on as they are, without the descriptor wrapping the
                  // other processors apply.
                  Left(err)
                }.let {
                  // the transform itself yields an Either, so flatten it
                  when (it) {
                    is Left -> it
                    is Right -> it.value
                  }
                }.let {
                  when (it) {
                    is Left -> it
                    is Right -> result.wrapValue(it.value)
                  }
                }
            )
          }
        }
    )
    return disposable
  }
}
