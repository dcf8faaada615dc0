/*
 * Adapts a chained call whose result is a Processor<D, R> into a stage that itself takes D and
 * yields R. Steps one and two, cancel and the disposable all go to prev. step3 runs prev and binds
 * the processor it returns, while step4 skips prev and runs this stage alone on a ready D.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

open class PrimaryStage<A, B, C, D, R> internal constructor(
    val context: Authenticator,
    val prev: ChainedApi2Impl<A, B, C, Processor<D, R>>
) : GenericApiCall<D, R>(), QuaternaryStepCancelable<A, B, C, D>, BinaryStepCancelable<A, B>,
    Authenticator by context,
    ResultCallback<R> {

  override fun step3(c: C, context: Context) {
    // prev's callback gets the raw outcome before this stage binds its output. A Right is bound
    // to this stage with bindProcess, and a Left is passed on unchanged.
    prev.call(c, context) { either ->
      prev.onResult(either)
      onCallback(
          when (either) {
            is Right -> {
              val value = either.value
              val output = bindProcess(value)
              Right(output)
            }
            is Left  -> either
          }
      )
    }
  }

  /**
   * ResultCallback's onResult is picked explicitly, so outcomes from either step path reach
   * ResultCallback's handling.
   */
  override fun onResult(result: Either<Throwable, R>) {
    super<ResultCallback>.onResult(result)
  }

  /**
   * Runs only this stage with a D supplied by the caller, so prev's steps and callback are not
   * involved.
   */
  override fun step4(d: D, context: Context) {
    call(d, context, this::onResult)
  }

  override fun step2(b: B, context: Context) = prev.step2(b, context)

  /**
   * The disposable comes from prev, so this stage and prev clear the same subscriptions.
   */
  override val disposable: CompositeDisposable get() = prev.disposable
  override fun step1(a: A, context: Context)        = prev.step1(a, context)

  override fun cancel() = prev.cancel()
}
