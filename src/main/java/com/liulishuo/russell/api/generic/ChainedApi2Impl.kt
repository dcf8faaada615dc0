/*
 * Extends a two-step chain to three: step1 and cancel forward to prev, and step2 runs prev's
 * second call, reports to prev and passes onCallback a bound form of the Processor it yields.
 * Step3 runs call with the third input into onResult.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

open class ChainedApi2Impl<A, B, C, R>(val context: Authenticator,
                                                val prev: ChainedApi1Impl<A, B, Processor<C, R>>) : GenericApiCall<C, R>(), TernaryStepCancelable<A, B, C>, StepCancelable<A>, Authenticator by context, ResultCallback<R> {

  override val disposable: CompositeDisposable
    get() = prev.disposable

  override fun cancel() {
    prev.cancel()
  }

  override fun step1(input: A, android: Context) {
    prev.step1(input, android)
  }

  override fun step2(input: B, android: Context) {
    prev.call(input, android) {
      prev.onResult(it)
      // A failure is forwarded as is, and only a produced Processor goes through bindProcess.
      onCallback(when (it) {
        is Left -> it
        is Right -> Right(
            bindProcess(it.value))
      })
    }
  }

  override fun step3(input: C, android: Context) {
    call(input, android, this::onResult)
  }

  override fun onResult(result: Either<Throwable, R>) {
    super<ResultCallback>.onResult(result)
  }
}
