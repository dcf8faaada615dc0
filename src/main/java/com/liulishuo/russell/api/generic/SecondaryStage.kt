/*
 * Adds a further stage after a PrimaryStage whose output is a Processor<E, R>, so the chain ends
 * by turning E into R. Steps one to three, cancel and the disposable go to prev. step4 runs prev
 * on a D and binds the processor it yields. executeFresh runs this stage alone from an E.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

open class SecondaryStage<A, B, C, D, E, R> internal constructor(
    val context: Authenticator,
    val prev: PrimaryStage<A, B, C, D, Processor<E, R>>
) : GenericApiCall<E, R>(), ExecutableStep<A, B, C, D, E>, TernaryStepCancelable<A, B, C>,
    Authenticator by context,
    ResultCallback<R> {

  override fun step4(d: D, context: Context) {
    // Same order as PrimaryStage.step3: prev reports the raw result first. A Right is then
    // wrapped with this stage, and a Left is forwarded as is.
    prev.call(d, context) { either ->
      prev.onResult(either)
      onCallback(
          when (either) {
            is Right -> {
              val value = either.value
              val output = bindProcess(value)
              Right(output)
            }
            is Left -> either
          }
      )
    }
  }


  /**
   * Skips every earlier stage and sends the outcome to this stage's onResult, as
   * PrimaryStage.step4 does one level up.
   */
  override fun executeFresh(input: E, context: Context) {
    call(input, context, this::onResult)
  }

  override fun step2(b: B, context: Context) = prev.step2(b, context)

  override fun step1(a: A, context: Context) = prev.step1(a, context)

  /**
   * ResultCallback's onResult is picked explicitly, as in PrimaryStage.
   */
  override fun onResult(result: Either<Throwable, R>) {
    super<ResultCallback>.onResult(result)
  }

  /**
   * cancel and the disposable come from prev, so they act on the same objects at every stage.
   */
  override val disposable: CompositeDisposable get() = prev.disposable
  override fun cancel() = prev.cancel()
  override fun step3(c: C, context: Context) = prev.step3(c, context)
}
